/*
 * Handle to a finished DiskController that disk and drive builders hold. Besides real references,
 * whose constructor is package-private, there are four shared sentinel instances that describe why
 * no controller is available. Sentinels carry a null entity, their getEntity throws, and isInvalid
 * tells them apart from real references.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.model.DiskController;

public class DiskControllerReference extends HardwareReference<DiskController> {

   /**
    * Sentinel subtype. Its toString returns the description, so a sentinel can be printed even
    * though getEntity throws UnsupportedOperationException.
    */
   private static class InvalidDiskControllerReference extends DiskControllerReference {
      private final String description;

      public InvalidDiskControllerReference(String description) {
         super(null);
         this.description = description;
      }

      @Override
      public DiskController getEntity() {
         throw new UnsupportedOperationException();
      }

      @Override
      public String toString() {
         return description;
      }
   }

   public static final DiskControllerReference SKIPPED_NOT_REQUIRED = new InvalidDiskControllerReference("skipped");
   public static final DiskControllerReference INVALID_REFERENCE = new InvalidDiskControllerReference("invalid reference");
   public static final DiskControllerReference INVALID_REFERENCE_NOT_CTRL = new InvalidDiskControllerReference("invalid reference - not controller");
   public static final DiskControllerReference INVALID_CTRL_TYPE = new InvalidDiskControllerReference("invalid controller type");

   DiskControllerReference(DiskController diskController) {
      super(diskController);
   }

   /**
    * Like getSubType and getSlot, this goes through getEntity, so calling it on a sentinel throws.
    * Check isInvalid first.
    */
   public DiskControllerType getType() {
      return getEntity().getType();
   }

   public DiskControllerSubType getSubType() {
      return getEntity().getSubType();
   }

   /**
    * The slot is the controller's bus number.
    */
   public int getSlot() {
      return getEntity().getBusNumber();
   }

   @Override
   public String toString() {
      return getEntity().toString();
   }

   /**
    * Returns true only for the sentinel instances. A null argument gives false, because instanceof
    * is false for null.
    */
   public static boolean isInvalid(DiskControllerReference diskControllerReference) {
      return diskControllerReference instanceof InvalidDiskControllerReference;
   }
}
