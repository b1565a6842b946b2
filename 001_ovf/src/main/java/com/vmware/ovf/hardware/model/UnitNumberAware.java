/*
 * Exposes a device's unit number, which is the key UnitNumberAwareComparator sorts by.
 */
package com.vmware.ovf.hardware.model;

public interface UnitNumberAware {
   int getUnitNumber();
}
