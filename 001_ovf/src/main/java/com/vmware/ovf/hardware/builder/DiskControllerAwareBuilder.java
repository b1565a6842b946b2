package com.vmware.ovf.hardware.builder;

/**
 * The controller reference and unit number that both disk and drive builders carry.
 */
public interface DiskControllerAwareBuilder {
   DiskControllerReference getDiskControllerReference();
   void setDiskControllerReference(DiskControllerReference diskControllerReference);
   Integer getUnitNumber();
   void setUnitNumber(int unitNumber);
}
