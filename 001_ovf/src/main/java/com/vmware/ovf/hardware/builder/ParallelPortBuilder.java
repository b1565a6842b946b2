/*
 * Builds a ParallelPort from a unit number and a start-connected flag; finishing runs the base
 * step and then asserts that the unit number was set.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.ParallelPort;

public class ParallelPortBuilder extends NestedHardwareBuilderSimple<ParallelPort> implements ConnectedAwareBuilder {
   ParallelPortBuilder(final AddCallback<? super ParallelPort> addCallback) {
      super(addCallback);
   }

   @Override
   protected ParallelPort createEntity() {
      return new ParallelPort();
   }

   public void setUnitNumber(final int unitNumber) {
      this.entity.setUnitNumber(unitNumber);
   }

   @Override
   public void setStartConnected(final boolean connected) {
      this.entity.setStartConnected(connected);
   }

   @Override
   protected void onFinish(final ParallelPort entity) {
      super.onFinish(entity);
      // -1 is the unset unit number; the assertion fires only when the JVM runs with -ea.
      assert entity.getUnitNumber() != -1 : "Unit number has not been set";
   }
}
