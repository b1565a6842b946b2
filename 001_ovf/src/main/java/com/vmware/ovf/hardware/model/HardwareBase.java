package com.vmware.ovf.hardware.model;

/**
 * Base of every hardware entity: the element name and instance id it was read from. Equality is
 * identity, since entities refer to each other and are used as map keys.
 */
public abstract class HardwareBase {

   private String elementName;
   private String instanceId;

   public String getElementName() {
      return elementName;
   }

   public void setElementName(String elementName) {
      this.elementName = elementName;
   }

   public String getInstanceId() {
      return instanceId;
   }

   public void setInstanceId(String instanceId) {
      this.instanceId = instanceId;
   }

   @Override
   public String toString() {
      return HardwareToStringBuilder.toString(this);
   }
}
