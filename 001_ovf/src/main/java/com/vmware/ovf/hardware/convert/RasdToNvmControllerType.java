package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.NvmControllerType;

import java.util.Collection;

/**
 * Maps NVDIMM controller types to RASD ResourceSubType strings.
 */
public class RasdToNvmControllerType {

   private static final RasdEnumMap<NvmControllerType> TYPE_TO_RASD = new RasdEnumMap<>();
   static {
      // Only one mapping exists, so the supported values contain a single string.
      TYPE_TO_RASD.put(NvmControllerType.NVDIMM, "vmware.nvdimm.controller");
   }

   /**
    * Gets the enum value that corresponds to the given RASD String.
    * Returns <code>null</code> if <code>resourceSubType</code> is <code>null</code> or no mapping exists.
    *
    * @param resourceSubType the resourceSubType to lookup in this STO
    *
    * @return a corresponding enum value or <code>null</code>
    */
   public static NvmControllerType getFromRasdResourceSubType(final String resourceSubType) {
      // Case-sensitive. Any string other than the one registered returns null.
      return TYPE_TO_RASD.getFromRasd(resourceSubType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given enum value.
    *
    * @param nvmType the enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to nvmType
    */
   public static String getToRasdResourceSubType(final NvmControllerType nvmType) {
      return TYPE_TO_RASD.getToRasd(nvmType);
   }

   public static Collection<String> getSupportedNvdimmRasdSubTypes() {
      return TYPE_TO_RASD.getLegalRasdValues();
   }
}
