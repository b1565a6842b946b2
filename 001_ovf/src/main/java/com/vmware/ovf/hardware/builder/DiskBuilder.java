/*
 * Builds one Disk and links it into the hardware model. Size data either goes straight onto the
 * disk or, through the dynamic setters, into a DiskDynamicInfo created on first use. Images from
 * beginImage are added to the disk. When finishAndAdd runs, onFinish checks the unit number and,
 * for a dynamic disk, that no capacity was set. It then attaches the disk to the controller behind
 * its DiskControllerReference before the owner's callback receives the disk.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.model.Disk;
import com.vmware.ovf.hardware.model.DiskController;
import com.vmware.ovf.hardware.model.DiskDynamicInfo;
import com.vmware.ovf.hardware.model.Image;

public class DiskBuilder extends NestedHardwareBuilderSimple<Disk>
   implements DiskControllerAwareBuilder, DiskSectionAwareBuilder, ImageAwareBuilder {

   /**
    * Images built through beginImage arrive here. A disk can collect several images, while the
    * drive and floppy callbacks assert that only one is set.
    */
   private class AddImageToDiskCallback implements ImageBuilder.AddCallback {
      @Override
      public void add(Image image) {
         entity.addImage(image);
      }
   }

   private final AddImageToDiskCallback addImageToDiskCallback = new AddImageToDiskCallback();

   /**
    * onFinish calls getEntity on this reference, so by finishAndAdd it must be a real reference
    * returned by DiskControllerBuilder.finishAndAdd. The sentinel references throw
    * UnsupportedOperationException there.
    */
   private DiskControllerReference diskControllerReference;

   DiskBuilder(AddCallback<Disk> addCallback) {
      super(addCallback);
   }

   @Override
   protected Disk createEntity() {
      return new Disk();
   }

   @Override
   public void setDiskControllerReference(DiskControllerReference diskControllerReference) {
      this.diskControllerReference = diskControllerReference;
   }

   @Override
   public DiskControllerReference getDiskControllerReference() {
      return diskControllerReference;
   }

   @Override
   public void setUnitNumber(int unitNumber) {
      entity.setUnitNumber(unitNumber);
   }

   @Override
   public Integer getUnitNumber() {
      int unitNumber = entity.getUnitNumber();
      return HardwareCommons.getNullIfNotSet(unitNumber);
   }

   @Override
   public void setCapacity(long capacity) {
      entity.setCapacity(capacity);
   }

   /**
    * The first dynamic setter creates the DiskDynamicInfo and later ones reuse it, so both dynamic
    * values land on one object. onFinish treats any DiskDynamicInfo as the mark of a dynamic disk.
    */
   private DiskDynamicInfo getOrCreateDynamicInfo() {
      DiskDynamicInfo dynamicInfo = entity.getDynamicInfo();
      if (dynamicInfo != null) {
         return dynamicInfo;
      }

      DiskDynamicInfo newDynamicInfo = new DiskDynamicInfo();
      entity.setDynamicInfo(newDynamicInfo);
      return newDynamicInfo;
   }

   @Override
   public void setDynamicDiskCapacityPropertyKey(String capacityPropertyKey) {
      getOrCreateDynamicInfo().setCapacityPropertyKey(capacityPropertyKey);
   }

   @Override
   public void setDynamicDiskAllocationUnit(long allocationUnits) {
      getOrCreateDynamicInfo().setAllocationUnit(allocationUnits);
   }

   @Override
   public void setPopulatedSize(long populatedSize) {
      entity.setPopulatedSize(populatedSize);
   }

   public void setStorageGroupName(String storageGroupName) {
      entity.setStorageGroupName(storageGroupName);
   }

   @Override
   public ImageBuilder beginImage() {
      return new ImageBuilder(addImageToDiskCallback);
   }

   /**
    * Runs inside finishAndAdd before the callback gets the disk. The checks are Java asserts and
    * fire only when assertions are enabled. Example: setDynamicDiskAllocationUnit(512) followed by
    * setCapacity(1024) fails, because a dynamic disk's capacity must stay -1.
    */
   @Override
   protected void onFinish(Disk disk) {
      super.onFinish(disk);
      final boolean unitNumberSet = -1 != disk.getUnitNumber();
      assert unitNumberSet : "Disk slot has not been set";

      boolean isDynamicDisk = disk.getDynamicInfo() != null;
      if (isDynamicDisk) {
         boolean hasCapacity = disk.getCapacity() != -1;
         assert !hasCapacity : "Disk should not have capacity when it is dynamic";
      }

      // The link goes both ways: the disk records its controller and the controller lists the
      // disk.
      DiskController diskController = diskControllerReference.getEntity();
      disk.setDiskController(diskController);
      diskController.addDisk(disk);
   }
}
