/*
 * Builds one Drive attached to a disk controller, with at most one image from beginImage. Type,
 * subtype and start-connected state are set straight on the drive. finishAndAdd runs onFinish,
 * which asserts that the unit number and controller reference are set. It then links the drive and
 * controller both ways before the owner's callback receives the drive.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.DriveSubType;
import com.vmware.ovf.hardware.DriveType;
import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.model.DiskController;
import com.vmware.ovf.hardware.model.Drive;
import com.vmware.ovf.hardware.model.Image;

public class DriveBuilder extends NestedHardwareBuilderSimple<Drive>
   implements DiskControllerAwareBuilder, ConnectedAwareBuilder, ImageAwareBuilder {

   /**
    * Holds a single image. A second finished ImageBuilder trips the assertion when assertions are
    * enabled; without them, setImage is simply called again.
    */
   private class AddImageToDriveCallback implements ImageBuilder.AddCallback {
      @Override
      public void add(Image image) {
         assert entity.getImage() == null : "Already has image on drive";
         entity.setImage(image);
      }
   }

   private final AddImageToDriveCallback addImageToDriveCallback = new AddImageToDriveCallback();
   /**
    * Must hold a real controller reference by finishAndAdd. A sentinel such as
    * SKIPPED_NOT_REQUIRED makes getEntity throw UnsupportedOperationException in onFinish.
    */
   private DiskControllerReference diskControllerReference;

   DriveBuilder(AddCallback<Drive> addCallback) {
      super(addCallback);
   }

   @Override
   protected Drive createEntity() {
      return new Drive();
   }

   @Override
   public void setDiskControllerReference(DiskControllerReference ctrlRef) {
      diskControllerReference = ctrlRef;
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

   public void setType(DriveType driveType) {
      entity.setType(driveType);
   }

   public void setSubType(DriveSubType driveSubType) {
      entity.setSubType(driveSubType);
   }

   @Override
   public void setStartConnected(boolean startConnected) {
      entity.setStartConnected(startConnected);
   }

   @Override
   public ImageBuilder beginImage() {
      return new ImageBuilder(addImageToDriveCallback);
   }

   /**
    * Example: a unit number left at -1 fails the first assert. With a unit number and a real
    * controller reference set, the drive is added to that controller's drives, and finishAndAdd
    * then passes it to the callback.
    */
   @Override
   protected void onFinish(Drive drive) {
      super.onFinish(drive);
      final boolean unitNumberSet = -1 != drive.getUnitNumber();
      assert unitNumberSet : "Drive slot has not been set";

      assert diskControllerReference != null : "Disk controller not set";
      DiskController diskController = diskControllerReference.getEntity();
      drive.setDiskController(diskController);
      diskController.addDrive(drive);
   }
}
