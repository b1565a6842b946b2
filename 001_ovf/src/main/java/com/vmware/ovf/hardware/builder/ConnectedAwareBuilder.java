/*
 * Start-connected setting, implemented here by the drive and floppy builders.
 */
package com.vmware.ovf.hardware.builder;

public interface ConnectedAwareBuilder {
   void setStartConnected(boolean startConnected);
}
