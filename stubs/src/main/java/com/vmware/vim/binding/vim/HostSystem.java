/*
 * Stand-in for the management server's API bindings: the HostSystem managed object type and its
 * connection states.
 */
package com.vmware.vim.binding.vim;

public interface HostSystem {
   enum ConnectionState {
      connected, notResponding, disconnected
   }
}
