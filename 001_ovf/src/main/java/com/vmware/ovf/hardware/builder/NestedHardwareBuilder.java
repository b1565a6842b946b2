/*
 * Base class for the builder of one hardware item. finishAndAdd fixes the order of steps: the
 * subclass's onFinish checks and links first, then the owner's callback receives the entity, then
 * a reference to it is created and returned.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.HardwareBase;

public abstract class NestedHardwareBuilder<T extends HardwareBase, R extends HardwareReference<T>> {
   public interface AddCallback<E> {
      void add(E entity);
   }

   private final AddCallback<? super T> addCallback;

   protected NestedHardwareBuilder(AddCallback<? super T> addCallback) {
      this.addCallback = addCallback;
   }

   protected abstract T getCreatedEntity();

   protected void onFinish(T entity) {

   }

   protected abstract R createReference(T entity);

   /**
    * Final, so subclasses can change only the hooks and never this order of steps.
    */
   public final R finishAndAdd() {
      T createdEntity = getCreatedEntity();
      onFinish(createdEntity);

      addCallback.add(createdEntity);

      R reference = createReference(createdEntity);
      return reference;
   }
}
