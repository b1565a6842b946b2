/*
 * Holds the resource settings that Cpu and Memory carry: shares, a shares level, a reservation and
 * a limit. isDefault reports whether they differ from the default.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.HardwareCommons;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Allocation {

   private Integer shares = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
   private SharesLevel sharesLevel;
   private Integer reservation = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
   private Integer limit = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;

   
   public Integer getShares() {
      return shares;
   }

   /**
    * The setter takes a primitive int, so once a value is set it cannot be put back to null or to
    * the not-set value through this class. The same holds for setReservation and setLimit.
    */
   public void setShares(int shares) {
      this.shares = shares;
   }

   public SharesLevel getSharesLevel() {
      return sharesLevel;
   }

   public void setSharesLevel(SharesLevel sharesLevel) {
      this.sharesLevel = sharesLevel;
   }

   public Integer getReservation() {
      return reservation;
   }

   public void setReservation(int reservation) {
      this.reservation = reservation;
   }

   public Integer getLimit() {
      return limit;
   }

   public void setLimit(int limit) {
      this.limit = limit;
   }

   /**
    * Shares is not checked. The result is true only when sharesLevel is null or NORMAL,
    * reservation is null or 0, and limit is null. For example, level NORMAL with reservation 0
    * gives true, while any non-null limit gives false.
    */
   public boolean isDefault() {
      return !(((sharesLevel != null) && !SharesLevel.NORMAL.equals(sharesLevel)) ||
               ((reservation != null) && (reservation != 0)) || (limit != null));
   }

   @Override
   public String toString() {
      return new ToStringBuilder(this)
                     .append("shares", shares)
                     .append("sharesLevel", sharesLevel)
                     .append("reservation", reservation)
                     .append("limit", limit)
            .toString();
   }
   
}
