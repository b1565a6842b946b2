/*
 * Carries sizing details for a Disk or an Nvdimm: a capacity property key string, null until set,
 * and an allocation unit that stays -1 until setAllocationUnit runs.
 */
package com.vmware.ovf.hardware.model;

public class DiskDynamicInfo {

   private String capacityPropertyKey;
   private long allocationUnit = -1;

   public String getCapacityPropertyKey() {
      return capacityPropertyKey;
   }

   public void setCapacityPropertyKey(String capacityPropertyKey) {
      this.capacityPropertyKey = capacityPropertyKey;
   }

   public long getAllocationUnit() {
      return allocationUnit;
   }

   public void setAllocationUnit(long allocationUnit) {
      this.allocationUnit = allocationUnit;
   }
   
}
