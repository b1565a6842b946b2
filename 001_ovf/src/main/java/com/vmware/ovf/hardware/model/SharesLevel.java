/*
 * Four share levels; getAll returns them in declaration order as a fixed-size list.
 */
package com.vmware.ovf.hardware.model;

import java.util.Arrays;
import java.util.Collection;

public enum SharesLevel {
   LOW, NORMAL, HIGH, CUSTOM;

   public static Collection<SharesLevel> getAll() {
      return Arrays.asList(values());
   }
}
