package com.vmware.ovf.impl;

import com.vmware.ovf.MsgBundle;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfParserFactory;

import java.util.HashMap;
import java.util.Set;

/**
 *  Implementation class for OvfParserContext
 */
public class OvfParserContextImpl implements OvfParserContext
{
   /**
    * Every supported property but the allowed-value sets must have a default here: getProperty and
    * setProperty reject any other name without an entry. Each default also fixes the type that
    * later values must have.
    */
   OvfParserContextImpl() {
      _properties.put(OvfParserFactory.FORCE_OVF_ATTRIBUTES, true);
      _properties.put(OvfParserFactory.IS_PARSER_LAX, false);
      _properties.put(OvfParserFactory.IS_GENERATOR_LAX, true);
      _properties.put(OvfParserFactory.IS_UNHANDLED_SECTION_LAX, false);
      _properties.put(OvfParserFactory.PRETTY_PRINT, true);
      _properties.put(OvfParserFactory.DEFAULT_NAME_SPACE, Ovf.Ovf1.NAMESPACE_URI);
   }
   
   OvfParserContextImpl(OvfParserContextImpl ctx) {
      // Copies the properties only; the message bundle stays null. Later settings on the source do
      // not reach this copy, but a Set value is shared.
      _properties.putAll(ctx._properties);
   }
   
   @Override
   public Object getProperty(String propertyName) 
      throws IllegalArgumentException
   {
      if (propertyName == null) {
         throw new IllegalArgumentException("Illegal property name.");
      }
      
      if (!(_properties.containsKey(propertyName))) {
         throw new IllegalArgumentException("Property " +  propertyName + " is not supported.");
      }
   
      return _properties.get(propertyName);
   }
   
   @Override
   public MsgBundle getMsgBundle() 
   {
      return _msgBundle;
   }
   
   @Override
   public void setMsgBundle(MsgBundle msgBundle) 
   {
      _msgBundle = msgBundle;
   }
   
   /**
    * Sets a supported property; the new value must have the same type as
    * the current one.
    */
   @Override
   public void setProperty(String propertyName, Object newValue) 
      throws IllegalArgumentException
   {
      if (propertyName == null) {
         throw new IllegalArgumentException("Illegal property name.");
      }
      if (newValue == null) {
         throw new IllegalArgumentException("invalid property value");
      }
      
      Object oldValue = _properties.get(propertyName);
      
      // The sets of allowed values have no default: they are supported once a caller sets one.
      if (VALUE_SET_PROPERTIES.contains(propertyName) && newValue instanceof Set) {
         _properties.put(propertyName, newValue);
      }
      // No other entry is ever null, because defaults are non-null and null values are rejected
      // above. A null here therefore means an unsupported name.
      else if (oldValue == null) {
         throw new IllegalArgumentException("Property " +  propertyName + " is not supported.");
      }
      else if (oldValue.getClass() != newValue.getClass()) {
         throw new IllegalArgumentException("invalid property type");
      }
      else {
         _properties.put(propertyName, newValue);
      }
   }
   
   @Override
   public boolean isPropertySupported(String propertyName) {
      return _properties.containsKey(propertyName);
   }

   private static final Set<String> VALUE_SET_PROPERTIES = Set.of(OvfParserFactory.DISK_FORMATS,
         OvfParserFactory.BOOT_DEVICE_TYPES, OvfParserFactory.OVF_ENV_TRANSPORTS,
         OvfParserFactory.IP_ASSIGNMENT_PROTOCOLS, OvfParserFactory.IP_ASSIGNMENT_SCHEMES);

   private final HashMap<String, Object> _properties = new HashMap<String, Object>();
   
   private MsgBundle _msgBundle;
}
