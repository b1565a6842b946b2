/*
 * Stand-in for the management client host that loads the plug-in: property queries over the in-memory inventory.
 */
package com.vmware.vise.data.query;

import com.vmware.vim.binding.vim.ComputeResource;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.Inventory;

public final class QueryUtil {
   private QueryUtil() {
   }

   /**
    * One PropertyValue per requested property, null values included.
    */
   public static PropertyValue[] getProperties(DataService dataService, ManagedObjectReference moRef,
         String[] properties) {
      Inventory.Entry entry = Inventory.get(moRef);
      PropertyValue[] values = new PropertyValue[properties.length];
      for (int i = 0; i < properties.length; i++) {
         values[i] = new PropertyValue();
         values[i].propertyName = properties[i];
         values[i].value = entry.properties.get(properties[i]);
      }
      return values;
   }

   /**
    * Follows the "parent" or "owner" links from moRef to the first object of targetType and
    * returns its properties; null when there is none.
    */
   public static PropertyValue[] getPropertiesForRelatedObjects(DataService dataService,
         ManagedObjectReference moRef, String relation, String targetType, String[] properties) {
      ManagedObjectReference related = next(Inventory.get(moRef), relation);
      while (related != null) {
         if (related.getType().equals(targetType) || (ComputeResource.class.getSimpleName().equals(targetType)
               && Inventory.isA(related.getType(), ComputeResource.class))) {
            return getProperties(dataService, related, properties);
         }
         related = next(Inventory.get(related), relation);
      }
      return null;
   }

   private static ManagedObjectReference next(Inventory.Entry entry, String relation) {
      if ("parent".equals(relation)) {
         return entry.parent;
      }
      return "owner".equals(relation) ? entry.owner : null;
   }
}
