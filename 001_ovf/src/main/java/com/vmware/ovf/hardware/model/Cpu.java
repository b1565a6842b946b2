/*
 * Describes the virtual CPU count and cores per socket, both -1 until their setters run, together
 * with an optional Allocation that stays null until set.
 */
package com.vmware.ovf.hardware.model;

public class Cpu extends HardwareBase {

   private int cpuNums = -1;
   private int coresPerSocket = -1;
   private Allocation allocation;

   public int getCpuNums() {
      return cpuNums;
   }

   public void setCpuNums(int cpuNums) {
      this.cpuNums = cpuNums;
   }

   public int getCoresPerSocket() {
      return coresPerSocket;
   }

   public void setCoresPerSocket(int coresPerSocket) {
      this.coresPerSocket = coresPerSocket;
   }

   public Allocation getAllocation() {
      return allocation;
   }

   public void setAllocation(Allocation allocation) {
      this.allocation = allocation;
   }
   
}
