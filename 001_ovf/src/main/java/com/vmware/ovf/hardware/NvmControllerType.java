/*
 * Non-volatile memory controller kinds; getAll returns the single constant.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public enum NvmControllerType {

   NVDIMM;

   public static Collection<NvmControllerType> getAll() {
      return Arrays.asList(values());
   }

}
