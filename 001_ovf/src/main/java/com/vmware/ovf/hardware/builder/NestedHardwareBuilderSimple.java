package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.HardwareBase;

/**
 * A builder for a hardware entity with no specifc relations to other
 * entities.
 */
public abstract class NestedHardwareBuilderSimple<T extends HardwareBase> extends NestedHardwareBuilderSupport<T,HardwareReference<T>> {
   protected NestedHardwareBuilderSimple(final AddCallback<? super T> addCallback) {
      super(addCallback);
   }

   @Override
   protected HardwareReference<T> createReference(final T entity) {
      return new HardwareReference<T>(entity);
   }
}
