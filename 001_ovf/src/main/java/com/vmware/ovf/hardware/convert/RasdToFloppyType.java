package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.FloppyType;

import java.util.Collection;

/**
 * Maps floppy backing types to RASD strings in both directions.
 */
class RasdToFloppyType {

   private static final RasdEnumMap<FloppyType> FLOPPY_TYPE_TO_RASD = new RasdEnumMap<FloppyType>();

   static {
      FLOPPY_TYPE_TO_RASD.put(FloppyType.DEVICE, "vmware.floppy.device");
      FLOPPY_TYPE_TO_RASD.put(FloppyType.IMAGE, "vmware.floppy.image");
      FLOPPY_TYPE_TO_RASD.put(FloppyType.REMOTE_DEVICE, "vmware.floppy.remotedevice");
   }

   /**
    * Gets the corresponding FloppyType that corresponds to the given RASD String.
    *
    * @param rasdResourceSubType the rasd sub resource type
    *
    * @return the corresponding FloppyType that corresponds to the given RASD String
    */
   public static FloppyType getFromRasdFloppyType(final String rasdResourceSubType) {
      // Case-sensitive. "VMware.floppy.image" returns null, and so does any unmapped string.
      return FLOPPY_TYPE_TO_RASD.getFromRasd(rasdResourceSubType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given floppyType enum value.
    *
    * @param floppyType the enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to the given floppyType enum value
    */
   public static String getToRasdFloppyType(final FloppyType floppyType) {
      // Returns null for a FloppyType without a mapping.
      return FLOPPY_TYPE_TO_RASD.getToRasd(floppyType);
   }

   /**
    * Return the RASD values representing Floppy controller sub types in the scope of the Sto instance.
    *
    * @return the RASD values representing Floppy controller sub types in the scope of the Sto instance
    */
   public static Collection<String> getSupportedFloppyTypeRasdValues() {
      // A live key view. It reflects the static map, which is filled once during class
      // initialization.
      return FLOPPY_TYPE_TO_RASD.getLegalRasdValues();
   }

}
