/*
 * Stand-in for the management client host that loads the plug-in: a server's service endpoints.
 */
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vim.ServiceDirectory.ServiceEndpoint;
import com.vmware.vim.binding.vim.ServiceDirectory.ServiceProtocol;
import com.vmware.vise.Inventory;

public final class VcServiceUtil {
   private VcServiceUtil() {
   }

   /**
    * The server's endpoint for the protocol, or null when it has none; the filter is not used.
    */
   public static ServiceEndpoint getServiceEndpoint(String serverGuid, ServiceProtocol protocol, Object filter) {
      String url = Inventory.getService(serverGuid).endpoints.get(protocol);
      if (url == null) {
         return null;
      }
      ServiceEndpoint endpoint = new ServiceEndpoint();
      endpoint.url = url;
      return endpoint;
   }
}
