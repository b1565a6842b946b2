/*
 * Translates between CIM resource type numbers and DriveType values for CD and DVD drives. It uses
 * a Guava bidirectional map and its inverse view, and also exposes the mapped CIM numbers as an
 * int array. Lookups of unmapped values return null.
 */
package com.vmware.ovf.hardware.convert;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.vmware.ovf.handler.ovf11.CimResourceType;
import com.vmware.ovf.hardware.DriveType;

/**
 * Utility to manage CIM resource type and {@link DriveType} conversions.
 */
class CimToDriveType
{
   private static final BiMap<Integer, DriveType> CIM_RESOURCE_TYPE_TO_DRIVE_TYPE =
      HashBiMap.create();
   private static final BiMap<DriveType, Integer> DRIVE_TYPE_TO_CIM_RESOURCE_TYPE;

   static
   {
      CIM_RESOURCE_TYPE_TO_DRIVE_TYPE.put(CimResourceType.CD_DRIVE, DriveType.CD);
      CIM_RESOURCE_TYPE_TO_DRIVE_TYPE.put(CimResourceType.DVD_DRIVE, DriveType.DVD);
      // inverse() is a live view of the same BiMap, so the two lookup directions always agree.
      DRIVE_TYPE_TO_CIM_RESOURCE_TYPE =
         CIM_RESOURCE_TYPE_TO_DRIVE_TYPE.inverse();
   }

   /**
    * Static initializers run in textual order, so the map is already filled when its size is read
    * here. If this field were declared above the first static block, the array would have length
    * zero.
    */
   private static final int[] CIM_RESOURCE_TYPES_FOR_DRIVES =
      new int[CIM_RESOURCE_TYPE_TO_DRIVE_TYPE.size()];

   static
   {
      int i = 0;
      for (final Integer cimResourceType : CIM_RESOURCE_TYPE_TO_DRIVE_TYPE.keySet())
      {
         CIM_RESOURCE_TYPES_FOR_DRIVES[i] = cimResourceType;
         ++i;
      }
   }

   public static int[] getCimResourceTypesForDrives()
   {
      // The shared array itself is returned, so a caller that writes to it changes it for every
      // other caller.
      return CIM_RESOURCE_TYPES_FOR_DRIVES;
   }

   public static DriveType getDriveType(final int cimResourceType)
   {
      // The int argument is boxed for the lookup; a number with no mapping yields null.
      return CIM_RESOURCE_TYPE_TO_DRIVE_TYPE.get(cimResourceType);
   }

   public static Integer getCimResourceType(final DriveType driveType)
   {
      return DRIVE_TYPE_TO_CIM_RESOURCE_TYPE.get(driveType);
   }
}
