package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.DriveSubType;

import java.util.Collection;

/**
 * Maps CD-ROM drive subtypes to RASD strings in both directions.
 */
class RasdToDriveSubType {

   private static final RasdEnumMap<DriveSubType> SUB_TYPE_TO_RASD = new RasdEnumMap<DriveSubType>();

   static {
      SUB_TYPE_TO_RASD.put(DriveSubType.ATAPI, "vmware.cdrom.atapi");
      SUB_TYPE_TO_RASD.put(DriveSubType.ISO, "vmware.cdrom.iso");
      SUB_TYPE_TO_RASD.put(DriveSubType.PASSTHROUGH, "vmware.cdrom.passthrough");
      SUB_TYPE_TO_RASD.put(DriveSubType.REMOTE_ATAPI, "vmware.cdrom.remoteatapi");
      SUB_TYPE_TO_RASD.put(DriveSubType.REMOTE_PASSTHROUGH, "vmware.cdrom.remotepassthrough");
   }

   /**
    * Gets the enum value that corresponds to the given RASD String.
    * Returns <code>null</code> if <code>resourceSubType</code> is <code>null</code> or no mapping exists.
    *
    * @param resourceSubType the resourceSubType to lookup in this STO
    *
    * @return a corresponding enum value or <code>null</code>
    */
   public static DriveSubType getFromRasdResourceSubType(final String resourceSubType) {
      // Case-sensitive. Returns null for unknown strings, so callers must handle null.
      return SUB_TYPE_TO_RASD.getFromRasd(resourceSubType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given enum value.
    *
    * @param driveSubType the enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to driveSubType
    */
   public static String getToRasdResourceSubType(final DriveSubType driveSubType) {
      // Each enum value has exactly one RASD string, which is always emitted in this spelling.
      return SUB_TYPE_TO_RASD.getToRasd(driveSubType);
   }

   /**
    * Returns a live view of the map's keys, not a snapshot.
    */
   public static Collection<String> getSupportedDriveSubTypeRasdValues() {
      return SUB_TYPE_TO_RASD.getLegalRasdValues();
   }


}
