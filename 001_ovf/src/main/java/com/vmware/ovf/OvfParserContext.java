package com.vmware.ovf;

/**
 * Context holding the properties and message bundle used by the parser.
 */
public interface OvfParserContext {

   /**
    * Gets a parser property.
    *
    * @param propertyName The property
    * @return The value of this property
    * @throws IllegalArgumentException if the propertyName is not supported.
    */
   Object getProperty(String propertyName) throws IllegalArgumentException;

   /**
    * Sets a parser property. These properties are used to alter behavior of the parser.
    *
    * @param propertyName  The property name
    * @param propertyValue The defined value
    * @throws IllegalArgumentException If the property is not supported or not valid for the
    *                                  object
    */
   void setProperty(String propertyName, Object propertyValue) throws IllegalArgumentException;

   /**
    * Determines if a parser property is supported.
    *
    * @param propertyName The property to ask about
    * @return <code>true</code> if this property is supported
    */
   boolean isPropertySupported(String propertyName);

   /**
    * Gets the message bundle used by the parser context
    *
    * @return The MsgBundle used by the parser context.
    */
   MsgBundle getMsgBundle();

   /**
    * Sets the message bundle to be used by the parser context
    *
    * @param msgBundle The MsgBundle to be used by the parser context.
    */
   void setMsgBundle(MsgBundle msgBundle);
}
