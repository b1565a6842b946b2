/*
 * Stand-in for the management server's API bindings: the service directory's endpoint and
 * protocol types.
 */
package com.vmware.vim.binding.vim;

public class ServiceDirectory {
   public enum ServiceProtocol {
      vimApi
   }

   public static class ServiceEndpoint {
      public String url;
   }
}
