/*
 * Read-only contract for a product section: class and instance identifiers, product and vendor
 * text, version and URL elements, icons, and properties with their per-configuration values.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.handler.properties.OvfType;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

import java.util.Collection;
import java.util.Map;

public interface ProductSection extends Section {
   interface Category extends Msg {
      boolean isUiOptional();
   }

   interface Icon {
      int getHeight();

      int getWidth();

      String getMimeType();

      String getFileRef();
   }

   interface Property {

      interface Value {
         String getConfiguration();

         String getValue();
      }

      Category getCategory();

      Msg getLabel();

      Msg getDescription();

      /**
       * Keyed by configuration name. Product section validation accepts an empty key as is and
       * checks every other key against the deployment option section.
       */
      Map<String, ? extends Value> getValues();

      String getKey();

      boolean isPassword();

      String getQualifiers();

      String getVmwQualifiers();

      String getType();

      boolean isUserConfigurable();

      Collection<String> getConfigurations();

      String getDefaultValue();

      /**
       * Typed form of the property's type string; validation replaces it with a VIM-compatible
       * type through setOvfType.
       */
      OvfType<?> getOvfType();
   }

   String getClassName();

   String getInstance();

   Msg getProduct();

   Msg getVendor();

   Element getVersion();

   Element getFullVersion();

   Element getVendorUrl();

   Element getProductUrl();

   Element getAppUrl();

   Collection<? extends Icon> getIcons();

   Collection<? extends Property> getProperties();

}
