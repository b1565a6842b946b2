/*
 * Stand-in for the management server's API bindings: a fault raised by a server call.
 */
package com.vmware.vim.binding.vmodl;

public class MethodFault extends Exception {
   private static final long serialVersionUID = 1L;

   public MethodFault(String message) {
      super(message);
   }
}
