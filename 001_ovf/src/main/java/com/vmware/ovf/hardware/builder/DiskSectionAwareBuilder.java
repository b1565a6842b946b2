package com.vmware.ovf.hardware.builder;

/**
 * Disk size setters, fixed or dynamic, plus image creation through the inherited beginImage.
 */
public interface DiskSectionAwareBuilder extends ImageAwareBuilder {
   void setCapacity(long capacity);
   void setDynamicDiskCapacityPropertyKey(String capacityPropertyKey);
   void setDynamicDiskAllocationUnit(long allocationUnits);
   void setPopulatedSize(long populatedSize);
}
