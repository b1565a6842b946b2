/*
 * Collects shares, shares level, reservation and limit into one Allocation and passes it to the
 * owner's callback when finishAndAdd runs; HardwareBuilder supplies callbacks that attach it to
 * the CPU or the memory.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.Allocation;
import com.vmware.ovf.hardware.model.SharesLevel;

public class AllocationBuilder {
   /**
    * Each builder has one Allocation, and every call to finishAndAdd passes this same instance to
    * the callback.
    */
   private final Allocation allocation = new Allocation();

   public interface AddCallback {
      void add(Allocation allocation);
   }

   private final AddCallback addCallback;

   public AllocationBuilder(AddCallback addCallback) {
      this.addCallback = addCallback;
   }

   public void setShares(int shares)
   {
      allocation.setShares(shares);
   }

   public void setSharesLevel(SharesLevel sharesLevel)
   {
      allocation.setSharesLevel(sharesLevel);
   }

   public void setReservation(int reservation)
   {
      allocation.setReservation(reservation);
   }

   public void setLimit(int limit)
   {
      allocation.setLimit(limit);
   }

   public void finishAndAdd() {
      addCallback.add(allocation);
   }

   public boolean isDefault() {
      return allocation.isDefault();
   }
}
