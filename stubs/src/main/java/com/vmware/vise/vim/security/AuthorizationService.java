/*
 * Stand-in for the management client host that loads the plug-in: checks the user's privileges and the
 * disabled methods of inventory objects.
 */
package com.vmware.vise.vim.security;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.Inventory;

import java.util.Arrays;

public class AuthorizationService {
   /**
    * True when the user holds every privilege on every object.
    */
   public boolean checkPrivileges(ManagedObjectReference[] moRefs, String[] privilegeIds) throws Exception {
      for (ManagedObjectReference moRef : moRefs) {
         if (!Inventory.get(moRef).privileges.containsAll(Arrays.asList(privilegeIds))) {
            return false;
         }
      }
      return true;
   }

   /**
    * True when none of the methods is disabled on any of the objects.
    */
   public boolean checkDisabledOperations(ManagedObjectReference[] moRefs, String[] methodNames) throws Exception {
      for (ManagedObjectReference moRef : moRefs) {
         for (String method : methodNames) {
            if (Inventory.get(moRef).disabledMethods.contains(method)) {
               return false;
            }
         }
      }
      return true;
   }
}
