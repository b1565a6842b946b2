/*
 * Builds a DiskController. Its finishAndAdd returns a DiskControllerReference, the handle that
 * disk and drive builders later use to attach themselves to this controller. Bus number and type
 * must be set before finishing. onFinish asserts both and treats a bus number of -1 as unset.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.model.DiskController;

public class DiskControllerBuilder extends NestedHardwareBuilderSupport<DiskController, DiskControllerReference>
   implements BusNumberAwareBuilder, PciSlotAwareBuilder {
   protected DiskControllerBuilder(AddCallback<DiskController> addCallback) {
      super(addCallback);
   }

   @Override
   protected DiskController createEntity() {
      return new DiskController();
   }

   /**
    * Called by finishAndAdd after the add callback has already received the controller, so the
    * returned reference always wraps an entity that is in the model.
    */
   @Override
   protected DiskControllerReference createReference(DiskController entity) {
      return new DiskControllerReference(entity);
   }

   @Override
   public void setBusNumber(int busNumber) {
      entity.setBusNumber(busNumber);
   }

   @Override
   public Integer getBusNumber() {
      int unitNumber = entity.getBusNumber();
      return HardwareCommons.getNullIfNotSet(unitNumber);
   }

   public void setType(DiskControllerType diskControllerType) {
      entity.setType(diskControllerType);
   }

   public void setSubType(DiskControllerSubType diskControllerSubType) {
      entity.setSubType(diskControllerSubType);
   }

   @Override
   public void setPciSlotNumber(int pciSlotNumber) {
      entity.setPciSlotNumber(pciSlotNumber);
   }

   /**
    * Only checks, no linking. Both checks are Java asserts and run only when assertions are
    * enabled.
    */
   @Override
   protected void onFinish(DiskController entity) {
      super.onFinish(entity);
      final boolean busNumberSet = -1 != entity.getBusNumber();
      assert busNumberSet : "Bus number has not been set";

      assert entity.getType() != null : "Type has not been set";
   }
}
