package com.vmware.ovf.impl;

import com.vmware.ovf.OvfParser;
import com.vmware.ovf.OvfParserFactory;

/**
 *  Concrete implementation of an OvfParserFactory.
 */
public class OvfParserFactoryImpl extends OvfParserFactory
{
   /**
    * Create a new OvfParser with a copy of this factory's properties.
    * 
    * @return Returns a new OvfParser instance.
    */
   public OvfParser newOvfParser()
   {
      // Each parser gets a snapshot of the properties. Later setProperty calls on the factory do
      // not affect parsers already created.
      return new OvfParserImpl(new OvfParserContextImpl(_context));
   }

   @Override
   public void setProperty(String propertyName, Object object)
         throws IllegalArgumentException {
      _context.setProperty(propertyName, object);      
   }

   @Override
   public Object getProperty(String propertyName) throws IllegalArgumentException
   {
      return _context.getProperty(propertyName);
   }
   
   @Override
   public boolean isPropertySupported(String propertyName) {
      return _context.isPropertySupported(propertyName);
   }

   private final OvfParserContextImpl _context = new OvfParserContextImpl();
   
}
