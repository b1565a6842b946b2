/*
 * Base for nested hardware builders that create their entity once at construction and let setters
 * write straight into it. getCreatedEntity hands on that same object, and the location is kept in
 * the builder rather than in the entity.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.HardwareBase;

import javax.xml.stream.Location;

/**
 * Partial implementation for nested hardware builders.
 */
public abstract class NestedHardwareBuilderSupport<T extends HardwareBase, R extends HardwareReference<T>> extends NestedHardwareBuilder<T,R> {
   protected final T entity;
   private Location location;

   protected NestedHardwareBuilderSupport(final AddCallback<? super T> addCallback) {
      super(addCallback);
      // createEntity runs during this constructor, before subclass field initialisers, so
      // implementations must not read their own instance fields.
      this.entity = createEntity();
   }

   protected abstract T createEntity();

   public void setElementName(final String name) {
      this.entity.setElementName(name);
   }

   public void setInstanceId(final String instanceId) {
      this.entity.setInstanceId(instanceId);
   }

   public void setLocation(final Location location) {
      this.location = location;
   }

   public Location getLocation() {
      return this.location;
   }

   @Override
   protected T getCreatedEntity() {
      return this.entity;
   }

   @Override
   protected abstract R createReference(final T entity);

   @Override
   public String toString() {
      return this.entity.toString();
   }
}
