/*
 * Describes configured memory in megabytes, -1 until set, with an optional Allocation that stays
 * null until setAllocation runs.
 */
package com.vmware.ovf.hardware.model;

public class Memory extends HardwareBase {

   private int memoryMb = -1;
   private Allocation allocation;

   public int getMemoryMb() {
      return memoryMb;
   }

   public void setMemoryMb(int memoryMb) {
      this.memoryMb = memoryMb;
   }

   public Allocation getAllocation() {
      return allocation;
   }

   public void setAllocation(Allocation allocation) {
      this.allocation = allocation;
   }

}
