package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.HardwareBase;

/**
 * Handle to a finished hardware entity; the entity may be null for marker references.
 */
public class HardwareReference<T extends HardwareBase> {
   private final T entity;

   public HardwareReference(final T entity) {
      this.entity = entity;
   }

   public T getEntity() {
      return this.entity;
   }
}
