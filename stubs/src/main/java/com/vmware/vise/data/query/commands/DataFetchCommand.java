/*
 * Stand-in for the management client host that loads the plug-in: fetches one model per object, its public
 * fields filled from the object's properties of the same names.
 */
package com.vmware.vise.data.query.commands;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.Inventory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataFetchCommand {
   public <T> Collection<T> execute(Class<T> modelClass, Object[] objects) {
      List<T> models = new ArrayList<>();
      try {
         for (Object object : objects) {
            Inventory.Entry entry = Inventory.get((ManagedObjectReference) object);
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : modelClass.getFields()) {
               Object value = entry.properties.get(field.getName());
               if (!Modifier.isStatic(field.getModifiers()) && (value != null || !field.getType().isPrimitive())) {
                  field.set(model, value);
               }
            }
            models.add(model);
         }
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
      return models;
   }
}
