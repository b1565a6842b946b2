/*
 * Stand-in for the management server's API bindings: the session manager, which hands out a fresh
 * clone ticket on each call.
 */
package com.vmware.vim.binding.vim;

import java.util.UUID;

public class SessionManager {
   public String acquireCloneTicket() {
      return "cst-" + UUID.randomUUID();
   }
}
