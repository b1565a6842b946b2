/*
 * Bus number access for the disk controller and floppy builders.
 */
package com.vmware.ovf.hardware.builder;

public interface BusNumberAwareBuilder {
   void setBusNumber(int busNumber);
   Integer getBusNumber();
}
