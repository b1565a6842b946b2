/*
 * Stand-in for the management client host that loads the plug-in: one property of an inventory object.
 */
package com.vmware.vise.data.query;

public class PropertyValue {
   public String propertyName;
   public Object value;
}
