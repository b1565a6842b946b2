/*
 * Network adapter kinds; getAll returns them as a fixed-size list in declaration order.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public enum NetworkAdapterType {

   PCNET32,
   E1000,
   E1000E,
   VMXNET,
   VMXNET2,
   VMXNET3;

   public static Collection<NetworkAdapterType> getAll() {
      return Arrays.asList(values());
   }

}
