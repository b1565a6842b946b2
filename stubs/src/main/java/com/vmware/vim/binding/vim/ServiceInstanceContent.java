/*
 * Stand-in for the management server's API bindings: the service instance content, naming the
 * session manager and OVF manager of a server.
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

public class ServiceInstanceContent {
   private final ManagedObjectReference sessionManager;
   private final ManagedObjectReference ovfManager;

   public ServiceInstanceContent(ManagedObjectReference sessionManager, ManagedObjectReference ovfManager) {
      this.sessionManager = sessionManager;
      this.ovfManager = ovfManager;
   }

   public ManagedObjectReference getSessionManager() {
      return sessionManager;
   }

   public ManagedObjectReference getOvfManager() {
      return ovfManager;
   }
}
