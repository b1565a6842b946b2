/*
 * Looks up a string by key in the ovfservice resource bundle through ResourceUtil, passing this
 * class's class loader.
 */
package com.vmware.ovf.util;

import com.vmware.vise.util.i18n.ResourceUtil;

public final class OvfServiceUtil {
   private static final String OVFSERVICE_BUNDLE = "ovfservice";
   
   public static String getLocalizedString(String stringKey) {
      return ResourceUtil.getString(OVFSERVICE_BUNDLE, stringKey, OvfServiceUtil.class.getClassLoader());
   }
}
