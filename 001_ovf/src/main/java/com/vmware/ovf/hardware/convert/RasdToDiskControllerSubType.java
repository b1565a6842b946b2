package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps SCSI and SATA controller subtypes to RASD ResourceSubType strings, and filters them against
 * the owning controller type.
 */
class RasdToDiskControllerSubType {

   private static final Logger logger = LoggerHelper.getLogger(RasdToDiskControllerSubType.class);
   /**
    * One map holds subtypes of several controller types. This works only while every RASD string
    * is unique across them.
    */
   private static final RasdEnumMap<DiskControllerSubType> TYPE_TO_RASD = new RasdEnumMap<>();
   /**
    * Each character is its own separator, comma or space. Adjacent separators produce no empty
    * tokens.
    */
   private static final String ALLOWED_SEPARATOR_CHARS = ", ";

   static {
      TYPE_TO_RASD.put(DiskControllerSubType.ScsiSubType.BUS_LOGIC, "buslogic");
      TYPE_TO_RASD.put(DiskControllerSubType.ScsiSubType.LSI_LOGIC_PARALLEL, "lsilogic");
      TYPE_TO_RASD.put(DiskControllerSubType.ScsiSubType.LSI_LOGIC_SAS, "lsilogicsas");
      TYPE_TO_RASD.put(DiskControllerSubType.ScsiSubType.PARA_VIRTUALIZED, "VirtualSCSI");

      TYPE_TO_RASD.put(DiskControllerSubType.SataSubType.AHCI, "vmware.sata.ahci");
   }

   /**
    * Gets the enum value that corresponds to the given RASD String.
    * Returns <code>null</code> if <code>rasdSubResourceType</code> is <code>null</code> or no mapping exists.
    *
    * @param ctrlType The controller type whose subtypes are checked against (thus filter incompatible subtypes right away)
    * @param rasdSubResourceType the RASD String to lookup in this STO
    *
    * @return a corresponding enum value or <code>null</code>
    */
   public static DiskControllerSubType getFromRasdResourceSubType(final DiskControllerType ctrlType,
                                                                  final String rasdSubResourceType) {
      // Exact, case-sensitive lookup. Unknown strings return null without a warning.
      final DiskControllerSubType subType = TYPE_TO_RASD.getFromRasd(rasdSubResourceType);
      if (subType != null) {
         final Collection<DiskControllerSubType> subTypes = ctrlType.getSubTypes();
         // A recognized subtype that ctrlType.getSubTypes() does not list is logged and dropped,
         // never returned.
         if (subTypes.contains(subType)) {
            return subType;
         } else {
            logger.warn("Recognized subtype {0}, but it doesn't belong to {1}", new Object[] {rasdSubResourceType, ctrlType});
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Gets the enum values that correspond to the separated RASD Strings in <code>rasdSubTypesStr</code>.
    * Subtypes without a mapping for <code>ctrlType</code> are skipped.
    *
    * @param ctrlType the controller type for validating porperly the subtypes
    * @param rasdSubTypesStr the string containing all subtypes for processing
    *
    * @return the corresponding enum values
    */
   public static List<DiskControllerSubType> getFromRasdResourceSubTypes(final DiskControllerType ctrlType,
         final String rasdSubTypesStr) {
      // "lsilogic, lsilogicsas" splits into "lsilogic" and "lsilogicsas". An empty string yields
      // an empty list.
      String[] rasdSubTypes = StringUtils.split(rasdSubTypesStr, ALLOWED_SEPARATOR_CHARS);
      List<DiskControllerSubType> ctrlSubTypes = new ArrayList<>();
      // Order of the input is kept and duplicates are not removed. Unknown and mismatched tokens
      // are skipped.
      for (String rasdSubType : rasdSubTypes) {
         final DiskControllerSubType ctrlSubType = RasdToDiskControllerSubType.getFromRasdResourceSubType(ctrlType, rasdSubType);
         if (ctrlSubType != null) {
            ctrlSubTypes.add(ctrlSubType);
         }
      }
      return ctrlSubTypes;
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given enum value.
    *
    * @param diskControllerSubType the enum value to lookup in this STO
    * @param ctrlType The controller type whose subtypes are checked against (thus filter incompatible subtypes right away)
    *
    * @return the corresponding RASD String that corresponds to diskControllerSubType
    */
   public static String getToRasdResourceSubType(final DiskControllerType ctrlType, final DiskControllerSubType diskControllerSubType) {
      // ctrlType is not consulted. The result is null if the subtype has no mapping.
      return TYPE_TO_RASD.getToRasd(diskControllerSubType);
   }

   /**
    * Get all legal RASD resource sub types for the given <code>ctrlType</code> (can be empty if <code>ctrlType</code> has inherently no sub types).
    *
    * @param ctrlType the controller type
    *
    * @return the legal RASD values for controller subtypes
    */
   public static Collection<String> getSupportedRasdResourceSubTypes(final DiskControllerType ctrlType) {
      // The result follows the order of getSubTypes(). A subtype without a mapping contributes a
      // null entry rather than being skipped.
      final Collection<DiskControllerSubType> subTypes = ctrlType.getSubTypes();
      final Collection<String> result = new ArrayList<>(subTypes.size());
      for (DiskControllerSubType subType : subTypes) {
         final String rasdResourceSubType = RasdToDiskControllerSubType.getToRasdResourceSubType(ctrlType, subType);
         result.add(rasdResourceSubType);
      }
      return result;
   }
}
