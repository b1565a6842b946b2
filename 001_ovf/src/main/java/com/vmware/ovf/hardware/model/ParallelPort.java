/*
 * Describes a parallel port by its unit number, -1 until set, and a start-connected flag. The flag
 * keeps the shared not-set value until setStartConnected stores a primitive boolean.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.HardwareCommons;

public class ParallelPort extends HardwareBase implements ConnectedAware, UnitNumberAware {

   private int unitNumber = -1;
   private Boolean startConnected = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;

   @Override
   public int getUnitNumber() {
      return unitNumber;
   }

   public void setUnitNumber(int unitNumber) {
      this.unitNumber = unitNumber;
   }

   @Override
   public Boolean getStartConnected() {
      return startConnected;
   }

   public void setStartConnected(boolean startConnected) {
      this.startConnected = startConnected;
   }

   
}
