package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.NvmType;

import java.util.Collection;

/**
 * Maps NVDIMM device types to RASD ResourceSubType strings.
 */
public class RasdToNvmType {

   private static final RasdEnumMap<NvmType> TYPE_TO_RASD = new RasdEnumMap<>();
   static {
      // This device string must stay distinct from the controller string registered in
      // RasdToNvmControllerType.
      TYPE_TO_RASD.put(NvmType.NVDIMM, "vmware.nvdimm.device");
   }

   /**
    * Gets the enum value that corresponds to the given RASD String.
    * Returns <code>null</code> if <code>resourceSubType</code> is <code>null</code> or no mapping exists.
    *
    * @param resourceSubType the resourceSubType to lookup in this STO
    *
    * @return a corresponding enum value or <code>null</code>
    */
   public static NvmType getFromRasdResourceSubType(final String resourceSubType) {
      // Case-sensitive. Unmapped input, including null, returns null.
      return TYPE_TO_RASD.getFromRasd(resourceSubType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given enum value.
    *
    * @param nvmType the enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to nvmType
    */
   public static String getToRasdResourceSubType(final NvmType nvmType) {
      return TYPE_TO_RASD.getToRasd(nvmType);
   }

   public static Collection<String> getSupportedNvdimmRasdSubTypes() {
      return TYPE_TO_RASD.getLegalRasdValues();
   }

}
