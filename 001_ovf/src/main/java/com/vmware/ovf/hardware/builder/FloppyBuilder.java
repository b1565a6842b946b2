/*
 * Builds one Floppy identified by a bus number instead of a disk controller and unit number.
 * Start-connected state and type go straight onto the floppy, and one image may be attached
 * through beginImage. onFinish only asserts that the bus number is not -1. It links nothing, so
 * the floppy reaches the model only through the owner's callback.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.FloppyType;
import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.model.Floppy;
import com.vmware.ovf.hardware.model.Image;

public class FloppyBuilder extends NestedHardwareBuilderSimple<Floppy>
   implements BusNumberAwareBuilder, ConnectedAwareBuilder, ImageAwareBuilder {

   /**
    * Allows one image per floppy; a second image fails the assertion when assertions are enabled.
    */
   private class AddImageToFloppyCallback implements ImageBuilder.AddCallback {
      @Override
      public void add(Image image) {
         assert entity.getImage() == null : "Already has image on floppy";
         entity.setImage(image);
      }
   }

   private final AddImageToFloppyCallback addImageToFloppyCallback = new AddImageToFloppyCallback();

   FloppyBuilder(AddCallback<Floppy> addCallback) {
      super(addCallback);
   }

   @Override
   protected Floppy createEntity() {
      return new Floppy();
   }

   @Override
   public void setBusNumber(int unitNumber) {
      entity.setBusNumber(unitNumber);
   }

   @Override
   public Integer getBusNumber() {
      int unitNumber = entity.getBusNumber();
      return HardwareCommons.getNullIfNotSet(unitNumber);
   }

   @Override
   public void setStartConnected(boolean connected) {
      entity.setStartConnected(connected);
   }

   public void setType(FloppyType floppyType) {
      entity.setType(floppyType);
   }

   @Override
   public ImageBuilder beginImage() {
      return new ImageBuilder(addImageToFloppyCallback);
   }

   @Override
   protected void onFinish(Floppy entity) {
      super.onFinish(entity);
      final int busNumber = entity.getBusNumber();
      assert -1 != busNumber : "Bus number has not been set";
   }
}
