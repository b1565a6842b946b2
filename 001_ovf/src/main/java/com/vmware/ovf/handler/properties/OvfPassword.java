package com.vmware.ovf.handler.properties;

import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Password type. It behaves like a string property, but its vCenter type string is "password".
 */
public class OvfPassword extends OvfString {
   private static final long serialVersionUID = 7112123919000062745L;
   private static final Logger logger = LoggerHelper.getLogger(OvfPassword.class);

   /**
    * Unlike the number types, the password type takes length qualifiers rather than value bounds.
    */
   public static final Set<QualifierType> passwordQualifiers;
   static {
      EnumSet<QualifierType> s = EnumSet.noneOf(QualifierType.class);
      s.add(QualifierType.MinLength);
      s.add(QualifierType.MaxLength);
      s.add(QualifierType.ValueMap);
      passwordQualifiers = Collections.unmodifiableSet(s);
   }

   /**
    * Constructor, sets supportedQualifiers
    */
   public OvfPassword() {
      _supportedQualifiers = passwordQualifiers;
   }

   // All logic is same as string, but we define a new type so that the
   // vCenter type string will be 'password' instead of 'string',
   // so that vCenter can display 'password' UI
   /** {@inheritDoc} */
   @Override
   public String toVcenterType() {
      // A ValueMap is accepted as a qualifier but cannot be expressed in the vCenter type string,
      // so it is dropped with a warning.
      if (_arrayArgVal != null) {
         logger.warn("Ignoring value map on password property");
      }
      return toVcenterType(OvfPropertyTypes.PASSWORD);
   }
}
