/*
 * Exposes the Boolean start-connected setting that connectable devices share.
 */
package com.vmware.ovf.hardware.model;

public interface ConnectedAware {

   public Boolean getStartConnected();
      
}
