/*
 * Stand-in for the management client host that loads the plug-in: type checks and lookups over the in-memory
 * inventory.
 */
package com.vmware.vise.vim.commons;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.Inventory;

public final class ManagedObjectUtil {
   private ManagedObjectUtil() {
   }

   public static boolean isOfType(ManagedObjectReference moRef, Class<?> clazz) {
      return Inventory.isA(moRef.getType(), clazz);
   }

   public static boolean isRootFolder(ManagedObjectReference moRef) {
      return Inventory.get(moRef).rootFolder;
   }

   public static boolean isVmFolder(ManagedObjectReference moRef) {
      return Inventory.get(moRef).vmFolder;
   }

   public static Object getManagedObject(ManagedObjectReference moRef) {
      return Inventory.get(moRef).managedObject;
   }
}
