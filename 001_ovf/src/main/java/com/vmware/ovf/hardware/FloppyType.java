/*
 * Floppy backing kinds; getAll lists them in declaration order.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public enum FloppyType {

   IMAGE,
   DEVICE,
   REMOTE_DEVICE;

   public static Collection<FloppyType> getAll() {
      return Arrays.asList(values());
   }

}
