/*
 * Renders a HardwareBase object graph as text by reading, through reflection, the declared fields
 * of its class and of every superclass. Each distinct object gets an index in the order it is
 * first met. An object met again, or reached beyond MAX_DEPTH levels, prints only as its class
 * name and index followed by [...], which keeps cycles such as Disk to DiskController to Disk from
 * recursing forever. An instance keeps this state, so the static toString creates a new builder
 * for each call.
 */
package com.vmware.ovf.hardware.model;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

class HardwareToStringBuilder {
   /**
    * With 2, a top-level Hardware and a Disk in its list are expanded, but that Disk's controller
    * prints only as its header with [...].
    */
   private static final int MAX_DEPTH = 2;
   private final StringBuilder stringBuilder = new StringBuilder();
   /**
    * Current recursion depth of append(), limited by MAX_DEPTH.
    */
   private int currentDepth = 0;
   /**
    * The map's size supplies the next index, so indices run 0, 1, 2 with no gaps.
    */
   private final Map<HardwareBase, Integer> entityToIndex = new HashMap<>();

   /**
    * Collections print as bracketed, comma-separated members, HardwareBase values recurse through
    * append, and all other values, such as Image, go through ObjectUtils.toString.
    */
   private void appendValue(final Object value) {
      if (value instanceof Collection) {
         final Collection<?> collection = (Collection<?>) value;
         stringBuilder.append("[");
         boolean firstMember = true;
         for (final Object member : collection) {
            if (!firstMember) {
               stringBuilder.append(",");
            }
            appendValue(member);
            firstMember = false;
         }
         stringBuilder.append("]");
      } else if (value instanceof HardwareBase) {
         append((HardwareBase) value);
      } else {
         stringBuilder.append(ObjectUtils.toString(value));
      }
   }

   /**
    * Subclass fields print before inherited ones, in the order getDeclaredFields returns. A field
    * that cannot be read prints -error- and the output carries on.
    */
   private void appendFieldsIn(final HardwareBase hardwareBase) {
      boolean firstField = true;
      Class<?> clazz = hardwareBase.getClass();
      while (clazz != null) {
         final Field[] fields = clazz.getDeclaredFields();
         AccessibleObject.setAccessible(fields, true);
         for (final Field field : fields) {
            final String name = field.getName();
            if (!firstField) {
               stringBuilder.append(",");
            }
            stringBuilder.append(name).append("=");
            try {
               final Object value = field.get(hardwareBase);
               appendValue(value);
            } catch (final Exception e) {
               stringBuilder.append("-error-");
            }
            firstField = false;
         }
         clazz = clazz.getSuperclass();
      }
   }

   /**
    * The index is recorded before the depth check. An object first met at the depth limit is
    * therefore never expanded later, even where it appears at a shallower level.
    */
   public void append(final HardwareBase hardwareBase) {
      final Integer existingIndex = entityToIndex.get(hardwareBase);
      final int index;
      if (existingIndex != null) {
         index = existingIndex;
      } else {
         index = entityToIndex.size();
         entityToIndex.put(hardwareBase, index);
      }      
      stringBuilder.append(hardwareBase.getClass().getSimpleName());
      stringBuilder.append("{").append(index).append("}");
      if ((existingIndex == null) && (currentDepth < MAX_DEPTH)) {
         stringBuilder.append("[");
         currentDepth++;
         try {
            appendFieldsIn(hardwareBase);
         } finally {
            currentDepth--;
         }
         stringBuilder.append("]");            
      } else {
         // Identity referred already or in the stack. Skip going in depth with the fields.
         stringBuilder.append("[...]");
      }
   }

   public String buildString() {
      return stringBuilder.toString();
   }

   public static String toString(final HardwareBase hardwareBase) {
      final HardwareToStringBuilder builder = new HardwareToStringBuilder();
      builder.append(hardwareBase);
      return builder.buildString();
   }
   
}
