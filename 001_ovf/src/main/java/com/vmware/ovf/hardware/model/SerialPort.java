/*
 * Describes a serial port by its unit number, -1 until set, and two Boolean flags: start-connected
 * and yield-on-poll. Both flags start at the shared not-set value. Because their setters take
 * primitives, they cannot be returned to that value through this class.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.HardwareCommons;

public class SerialPort extends HardwareBase implements ConnectedAware, UnitNumberAware {

   private int unitNumber = -1;
   private Boolean startConnected = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
   private Boolean yieldOnPoll = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;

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

   public Boolean getYieldOnPoll() {
      return yieldOnPoll;
   }

   public void setYieldOnPoll(boolean yieldOnPoll) {
      this.yieldOnPoll = yieldOnPoll;
   }

   
}
