package com.vmware.ovf.util;

/**
 * Helper class for strings used in content paths
 */
public class StringUtil {

   /**
    * Turns an entity name into one segment of a "/a/b" path: the escape character and the path
    * separator are percent-escaped. Null stays null.
    */
   public static String normalizeEntityName(String name)
   {
      if (name == null) {
         return null;
      }
      return name.replace("%", "%25").replace("/", "%2F");
   }

}
