/*
 * Marks unset hardware values: -1 for primitive int and long, null for boxed optionals.
 */
package com.vmware.ovf.hardware;

import org.apache.commons.lang3.ObjectUtils;

public class HardwareCommons {

   public static final int INTEGER_NOT_SET = -1;
   public static final long LONG_NOT_SET = -1;
   public static final Integer INTEGER_NOT_SET_OPTIONAL = null;
   public static final Long LONG_NOT_SET_OPTIONAL = null;
   public static final Boolean BOOLEAN_NOT_SET_OPTIONAL = null;
   public static final int SLOT_START = 0;

   /**
    * ObjectUtils.equals compares null-safely against null, so any non-null value counts as set,
    * including -1 and false.
    */
   public static boolean isOptionalIntegerSet(Integer value) {
      return !ObjectUtils.equals(HardwareCommons.INTEGER_NOT_SET_OPTIONAL, value);
   }

   public static boolean isOptionalLongSet(Long value) {
      return !ObjectUtils.equals(HardwareCommons.LONG_NOT_SET_OPTIONAL, value);
   }

   public static boolean isOptionalBooleanSet(Boolean value) {
      return !ObjectUtils.equals(HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL, value);
   }

   /**
    * Maps the primitive -1 marker to null; 5 gives 5, -1 gives null.
    */
   public static Integer getNullIfNotSet(int i) {
      if (i == -1) {
         return null;
      }
      return i;
   }

}
