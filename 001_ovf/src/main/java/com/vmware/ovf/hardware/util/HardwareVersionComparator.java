/*
 * Orders HardwareVersion values by their own natural order and hands out one shared stateless
 * instance from getInstance.
 */
package com.vmware.ovf.hardware.util;

import com.vmware.ovf.hardware.HardwareVersion;

import java.util.Comparator;

public class HardwareVersionComparator implements Comparator<HardwareVersion> {
   private static final Comparator<HardwareVersion> INSTANCE = new HardwareVersionComparator();

   @Override
   public int compare(HardwareVersion o1, HardwareVersion o2) {
      return o1.compareTo(o2);
   }

   public static Comparator<HardwareVersion> getInstance() {
      return INSTANCE;
   }
}
