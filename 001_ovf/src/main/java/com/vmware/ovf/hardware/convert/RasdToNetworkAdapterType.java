package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.NetworkAdapterType;

import java.util.Collection;

/**
 * Handles the legal mapping from class body types to RASD Strings in the scope of
 * {@link NetworkAdapterType}.<br>
 * Mapping <code>EnumValue &lt;-&gt; RasdValue</code>:
 * <ul>
 *    <li><code>NetworkAdapterType.PCNET32 &lt;-&gt; "PCNet32"</code></li>
 *    <li><code>NetworkAdapterType.E1000 &lt;-&gt; "E1000"</code></li>
 *    <li><code>NetworkAdapterType.E1000E &lt;-&gt; "E1000E"</code></li>
 *    <li><code>NetworkAdapterType.VMXNET &lt;-&gt; "VmxNet"</code></li>
 *    <li><code>NetworkAdapterType.VMXNET2 &lt;-&gt; "VmxNet2"</code></li>
 *    <li><code>NetworkAdapterType.VMXNET3 &lt;-&gt; "VmxNet3"</code></li>
 * </ul>
 *
 */
public class RasdToNetworkAdapterType {
   /**
    * Lookup ignores case, so no two values here may differ only in case, or the match would depend
    * on hash order.
    */
   private static final RasdEnumMap<NetworkAdapterType> TYPE_TO_RASD = new RasdEnumMap<>();
   static {
      TYPE_TO_RASD.put(NetworkAdapterType.PCNET32, "PCNet32");
      TYPE_TO_RASD.put(NetworkAdapterType.E1000, "E1000");
      TYPE_TO_RASD.put(NetworkAdapterType.E1000E, "E1000E");
      TYPE_TO_RASD.put(NetworkAdapterType.VMXNET, "VmxNet");
      TYPE_TO_RASD.put(NetworkAdapterType.VMXNET2, "VmxNet2");
      TYPE_TO_RASD.put(NetworkAdapterType.VMXNET3, "VmxNet3");
   }

   /**
    * Gets the corresponding NetworkAdapterType value that corresponds to the given RASD String.
    * Returns <code>null</code> if no mapping exists.
    * Ignores case during retrieval, so that types with the same characters but different case
    * are found as well (e.g. pcnet32 -> PCNET32).
    *
    * @param rasdSubResourceType the RASD String to lookup in this STO
    *
    * @return a corresponding NetworkAdapterType value or <code>null</code>
    */
   public static NetworkAdapterType getFromRasdResourceType(final String rasdSubResourceType) {
      // The only converter here that reads case-insensitively. "vmxnet3" and "VMXNET3" both
      // resolve to NVMXNET3's entry, NetworkAdapterType.VMXNET3.
      return TYPE_TO_RASD.getFromRasdIgnoreCase(rasdSubResourceType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given NetworkAdapterType enum value.
    *
    * @param rasdSubResourceType the NetworkAdapterType enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to rasdSubResourceType
    */
   public static String getToRasdResourceType(final NetworkAdapterType rasdSubResourceType) {
      // Output always uses the canonical spelling, so VMXNET3 becomes "VmxNet3" even if the input
      // was read as "vmxnet3".
      return TYPE_TO_RASD.getToRasd(rasdSubResourceType);
   }

   /**
    * Return all supported legal Rasd value in the scope of the Sto instance.
    *
    * @return the legal RASD values for resource types
    */
   public static Collection<String> getSupportedRasdResourceTypes() {
      // These are the canonical spellings only. Case variants accepted on read are not listed.
      return TYPE_TO_RASD.getLegalRasdValues();
   }

}
