/*
 * Stand-in for the management server's API bindings: the OVF manager; a descriptor includes
 * image files when the inventory object has image files attached.
 */
package com.vmware.vim.binding.vim;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.Inventory;

public class OvfManager {
   public static class CreateDescriptorParams {
   }

   public static class CreateDescriptorResult {
      public boolean includeImageFiles;
   }

   public CreateDescriptorResult createDescriptor(ManagedObjectReference obj, CreateDescriptorParams params) {
      CreateDescriptorResult result = new CreateDescriptorResult();
      result.includeImageFiles = Boolean.TRUE.equals(Inventory.get(obj).properties.get("hasImageFiles"));
      return result;
   }
}
