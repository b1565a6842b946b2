/*
 * Stand-in for the management client host that loads the plug-in: the servers the client is connected to.
 */
package com.vmware.vise.vim.commons;

import com.vmware.vise.Inventory;

public final class VimSessionUtil {
   private VimSessionUtil() {
   }

   public static Inventory.Service getService(String serverGuid) {
      return Inventory.getService(serverGuid);
   }
}
