package com.vmware.ovf.handler.properties;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * OVF boolean type.
 * Has no argument type and no qualifiers.
 * Strings are communicated back and forth between VC/UI and ovf-handler:
 * VC/UI uses values "True" and "False". OVF uses values "true" and "false".
 */
public class OvfBoolean extends OvfType<Boolean> {
   /**
    * Boolean properties accept no qualifiers, so this set is left empty.
    */
   private static final long serialVersionUID = 8483782579110733357L;

   private static final String TRUE_ALL_CAPS = "TRUE";
   private static final String TRUE_TITLE_CAPS = "True";
   private static final String FALSE_ALL_CAPS = "FALSE";
   private static final String FALSE_TITLE_CAPS = "False";

   public static final Set<QualifierType> booleanQualifiers;
   static {
      EnumSet<QualifierType> s = EnumSet.noneOf(QualifierType.class);
      booleanQualifiers = Collections.unmodifiableSet(s);
   }

   /**
    * Constructor, sets supportedQualifiers
    */
   public OvfBoolean() {
      _supportedQualifiers = booleanQualifiers;
   }

   /** {@inheritDoc} */
   @Override
   public void validate(String value, boolean powerOn) throws OvfException {
      // value must be non-null. An empty value is accepted only when not powering on.
      if(powerOn == false && value.isEmpty()) {
         // Empty value OK if not powering on
         return;
      }

      // The match ignores case, so "TRUE" and "tRuE" are accepted as well as "true" and "True".
      boolean ok = isTrue(value) || isFalse(value);
      if (!ok) {
         throw new OvfException(OvfError.VALUE_ILLEGAL,
               OvfMessage.PROPERTY_VALUE_NOT_BOOLEAN,
               value);
      }
   }

   /**
    *
    * @return true if value is "True" or "true"
    */
   private static boolean isTrue(String value) {
      return TRUE_ALL_CAPS.equalsIgnoreCase(value);
   }

   /**
    *
    * @return true if value is "False" or "false"
    */
   private static boolean isFalse(String value) {
      return FALSE_ALL_CAPS.equalsIgnoreCase(value);
   }

   /** {@inheritDoc} */
   @Override
   public String getVcenterValue(String value) {
      // Any casing of true or false becomes "True" or "False". Other strings come back unchanged,
      // so this method does not validate.
      if (isTrue(value)) {
         return TRUE_TITLE_CAPS;
      }
      else if (isFalse(value)) {
         return FALSE_TITLE_CAPS;
      }

      return value;
   }

   /** {@inheritDoc} */
   @Override
   public String toVcenterType() {
      return OvfPropertyTypes.BOOLEAN;
   }

   /** {@inheritDoc} */
   @Override
   public String toOvfString() {
      return "boolean";
   }
}
