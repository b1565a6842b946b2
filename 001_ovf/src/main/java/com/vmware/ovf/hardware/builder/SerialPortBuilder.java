/*
 * Builds a SerialPort from a unit number, a start-connected flag and a yield-on-poll flag, writing
 * each one straight into the entity. Finishing runs the base step and then requires a unit number.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.SerialPort;

public class SerialPortBuilder extends NestedHardwareBuilderSimple<SerialPort> implements ConnectedAwareBuilder {
   SerialPortBuilder(final AddCallback<? super SerialPort> addCallback) {
      super(addCallback);
   }

   @Override
   protected SerialPort createEntity() {
      return new SerialPort();
   }

   public void setUnitNumber(final int unitNumber) {
      this.entity.setUnitNumber(unitNumber);
   }

   @Override
   public void setStartConnected(final boolean connected) {
      this.entity.setStartConnected(connected);
   }

   public void setYieldOnPoll(final boolean yieldOnPoll) {
      this.entity.setYieldOnPoll(yieldOnPoll);
   }

   @Override
   protected void onFinish(final SerialPort entity) {
      super.onFinish(entity);
      // Fails for the unset value -1, and only when assertions are enabled.
      assert entity.getUnitNumber() != -1 : "Unit number has not been set";
   }
}
