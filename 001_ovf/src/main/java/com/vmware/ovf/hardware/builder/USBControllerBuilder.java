/*
 * Builds a USBController from its type, auto-connect flag and PCI slot numbers, forwarding each
 * setter to the entity created at construction. It overrides no finishing step, so this class
 * checks none of the values.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.USBControllerType;
import com.vmware.ovf.hardware.model.USBController;

public class USBControllerBuilder extends NestedHardwareBuilderSimple<USBController> implements PciSlotAwareBuilder {
   USBControllerBuilder(final AddCallback<USBController> addCallback) {
      super(addCallback);
   }

   @Override
   protected USBController createEntity() {
      return new USBController();
   }

   public void setType(final USBControllerType type) {
      this.entity.setType(type);
   }

   public void setAutoConnect(final boolean autoConnect) {
      this.entity.setAutoConnect(autoConnect);
   }

   @Override
   public void setPciSlotNumber(final int pciSlotNumber) {
      this.entity.setPciSlotNumber(pciSlotNumber);
   }

   /**
    * A second PCI slot, kept separately from the one set through PciSlotAwareBuilder.
    */
   public void setEhciPciSlotNumber(final int ehciPciSlotNumber) {
      this.entity.setEhciPciSlotNumber(ehciPciSlotNumber);
   }

}
