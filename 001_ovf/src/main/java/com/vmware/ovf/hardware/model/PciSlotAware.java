package com.vmware.ovf.hardware.model;

/**
 * Implementations return HardwareCommons.INTEGER_NOT_SET_OPTIONAL until a slot is set.
 */
public interface PciSlotAware {

   /**
    * Provides the PCI slot number of this device.
    * 
    * @return PCI slot number inside a specified virtual bus. 
    */
   public Integer getPciSlotNumber();

}
