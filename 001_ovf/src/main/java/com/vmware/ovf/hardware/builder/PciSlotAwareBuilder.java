package com.vmware.ovf.hardware.builder;

/**
 * Collects information for PCI slot number.
 */
public interface PciSlotAwareBuilder {
   /**
    * Implemented by the network adapter, sound card and USB controller builders.
    */
   public void setPciSlotNumber(int pciSlotNumber);
}
