/*
 * Stand-in for the management client host that loads the plug-in: assorted helpers.
 */
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.MethodFault;

public final class MixedUtil {
   private MixedUtil() {
   }

   public static MethodFault getInvalidEntityFault() {
      return new MethodFault("Invalid entity");
   }

   /**
    * True for the loopback names and addresses; null is not localhost.
    */
   public static boolean isLocalhost(String host) {
      return host != null && (host.equalsIgnoreCase("localhost") || host.startsWith("127.")
            || host.equals("::1") || host.equals("[::1]"));
   }
}
