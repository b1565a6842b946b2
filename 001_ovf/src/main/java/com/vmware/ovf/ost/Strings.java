package com.vmware.ovf.ost;

import java.io.Serializable;
import java.util.Map;

/**
 * @hide Not part of public API yet.
 */
public interface Strings extends Serializable {

   /**
    * @return xml:lang attribute of the Strings.
    */
   public String getXmlLang();

   /**
    * @return fileRef attribute of the Strings.
    */
   public String getFileRef();

   /**
    *
    * @param actualLocale the locale to match against.
    * @return true if the xml:lang of these Strings matches the given locale.
    */
   public boolean matchLocale(String actualLocale);

   /**
    * Add all localized strings in map to the given msgMap.
    * The key for the map is the msg id and the value is the localized string.
    *
    * @param msgMap A map for localized strings.
    */
   public void addAllMsgs(Map<String, String> msgMap);

}
