/*
 * Converts shares levels to and from RASD strings through one two-way map; input without a mapping
 * yields null.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.model.SharesLevel;

public class RasdToSharesLevel {
   private static final RasdEnumMap<SharesLevel> SHARES_LEVEL_TO_RASD = new RasdEnumMap<>();

   public static final String LOW = "low";
   public static final String NORMAL = "normal";
   public static final String HIGH = "high";

   static {
      SHARES_LEVEL_TO_RASD.put(SharesLevel.LOW, LOW);
      SHARES_LEVEL_TO_RASD.put(SharesLevel.NORMAL, NORMAL);
      SHARES_LEVEL_TO_RASD.put(SharesLevel.HIGH, HIGH);
      // Strings must stay distinct, because the bidirectional map rejects a value already bound to
      // another level.
      SHARES_LEVEL_TO_RASD.put(SharesLevel.CUSTOM, "custom");
   }

   public static String getToRasdSharesLevel(SharesLevel sharesLevel) {
      return SHARES_LEVEL_TO_RASD.getToRasd(sharesLevel);
   }

   /**
    * Lookup is case-sensitive, so "Low" returns null.
    */
   public static SharesLevel getFromRasdSharesLevel(String string) {
      return SHARES_LEVEL_TO_RASD.getFromRasd(string);
   }
}
