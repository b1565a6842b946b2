/*
 * Describes a floppy device with a bus number (-1 until set), a type, an optional Image and a
 * start-connected flag. Unlike Drive, it is not linked to a DiskController.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.FloppyType;
import com.vmware.ovf.hardware.HardwareCommons;

public class Floppy extends HardwareBase implements ConnectedAware {

   private int busNumber = -1;
   private Boolean startConnected = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
   private FloppyType type;
   // FloppyImage
   private Image image;

   public int getBusNumber() {
      return busNumber;
   }

   public void setBusNumber(int busNumber) {
      this.busNumber = busNumber;
   }

   public FloppyType getType() {
      return type;
   }

   public void setType(FloppyType type) {
      this.type = type;
   }

   @Override
   public Boolean getStartConnected() {
      return startConnected;
   }

   /**
    * Boxes the primitive into the Boolean field, which replaces the not-set default for good.
    */
   public void setStartConnected(boolean startConnected) {
      this.startConnected = startConnected;
   }

   public Image getImage() {
      return image;
   }

   public void setImage(Image image) {
      this.image = image;
   }


}
