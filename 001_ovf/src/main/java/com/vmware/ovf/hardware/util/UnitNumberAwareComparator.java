/*
 * Sorts UnitNumberAware devices by ascending unit number through one shared instance. compare
 * returns the difference of the two numbers; for example, units 3 and 1 give 2, which places unit
 * 1 first.
 */
package com.vmware.ovf.hardware.util;

import com.vmware.ovf.hardware.model.UnitNumberAware;

import java.util.Comparator;

public class UnitNumberAwareComparator implements Comparator<UnitNumberAware> {
   private static final UnitNumberAwareComparator INSTANCE = new UnitNumberAwareComparator();

   @Override
   public int compare(UnitNumberAware o1, UnitNumberAware o2) {
      return o1.getUnitNumber() - o2.getUnitNumber();
   }

   public static UnitNumberAwareComparator getInstance() {
      return INSTANCE;
   }
}
