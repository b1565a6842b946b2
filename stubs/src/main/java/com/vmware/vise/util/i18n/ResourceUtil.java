/*
 * Stand-in for the management client host that loads the plug-in: resource bundle lookups; a missing key
 * gives the key back.
 */
package com.vmware.vise.util.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ResourceUtil {
   private ResourceUtil() {
   }

   public static String getString(String bundleName, String key, ClassLoader classLoader) {
      try {
         return ResourceBundle.getBundle(bundleName, Locale.getDefault(), classLoader).getString(key);
      } catch (MissingResourceException e) {
         return key;
      }
   }
}
