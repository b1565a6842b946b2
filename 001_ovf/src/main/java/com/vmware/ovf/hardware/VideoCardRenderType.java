/*
 * Video card rendering modes; getAll returns the three constants in declaration order.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public enum VideoCardRenderType {

   AUTOMATIC,
   SOFTWARE,
   HARDWARE;

   public static Collection<VideoCardRenderType> getAll() {
      return Arrays.asList(values());
   }

}
