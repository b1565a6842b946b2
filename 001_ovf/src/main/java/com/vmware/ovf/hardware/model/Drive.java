/*
 * Describes a drive attached to a DiskController by unit number, with a type, a subtype, an
 * optional Image and a start-connected flag that ConnectedAware callers read. As with Disk,
 * setting the controller here does not register the drive in that controller's drives collection.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.DriveSubType;
import com.vmware.ovf.hardware.DriveType;
import com.vmware.ovf.hardware.HardwareCommons;

public class Drive extends HardwareBase implements DiskControllerAware, ConnectedAware {

   private int unitNumber = -1;
   private DiskController diskController;
   private DriveType type;
   private DriveSubType subType;
   // image to connect to, may be null if no image is connected
   private Image image;
   /**
    * Starts at the shared not-set value. setStartConnected takes a primitive boolean, so once set,
    * the field cannot return to that value through this class.
    */
   private Boolean startConnected = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;

   @Override
   public int getUnitNumber() {
      return unitNumber;
   }

   public void setUnitNumber(int unitNumber) {
      this.unitNumber = unitNumber;
   }

   @Override
   public DiskController getDiskController() {
      return diskController;
   }

   public void setDiskController(DiskController diskController) {
      this.diskController = diskController;
   }

   public DriveType getType() {
      return type;
   }

   public void setType(DriveType type) {
      this.type = type;
   }

   public DriveSubType getSubType() {
      return subType;
   }

   public void setSubType(DriveSubType subType) {
      this.subType = subType;
   }

   public Image getImage() {
      return image;
   }

   public void setImage(Image image) {
      this.image = image;
   }

   public void setStartConnected(boolean startConnected) {
      this.startConnected = startConnected;
   }

   @Override
   public Boolean getStartConnected() {
      return startConnected;
   }
   
}
