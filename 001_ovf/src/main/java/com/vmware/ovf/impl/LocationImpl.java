/*
 * Holds a fixed snapshot of an XML stream position. One constructor copies every field from
 * another Location, the other takes the values directly, and the getters return them unchanged.
 * Because the fields are final and the class is Serializable, the position stays as captured after
 * the source reader moves on and can be stored with the object it describes.
 */
package com.vmware.ovf.impl;

import java.io.Serializable;

import javax.xml.stream.Location;

/**
 * An implementation of the Location interface.
 */
public class LocationImpl implements Location, Serializable
{
   //--------------------------------------------------------------------------
   public LocationImpl(Location location) {
      // Values are read once here, so later changes in the given Location are not reflected, and a
      // null location throws NullPointerException.
      _characterOffset = location.getCharacterOffset();
      _columnNumber = location.getColumnNumber();
      _lineNumber = location.getLineNumber();
      _systemId = location.getSystemId();
      _publicId = location.getPublicId();
   }
   
   //--------------------------------------------------------------------------
   public LocationImpl(int lineNumber, 
                       int columnNumber, 
                       int characterOffset, 
                       String systemId, 
                       String publicId) {
      // The parameters list line and column first, in a different order from these assignments.
      _characterOffset = characterOffset;
      _columnNumber = columnNumber;
      _lineNumber = lineNumber;
      _systemId = systemId;
      _publicId = publicId;
   }
   
   //--------------------------------------------------------------------------
   public int getCharacterOffset() {
      return _characterOffset;
   }
   
   //--------------------------------------------------------------------------
   public int getColumnNumber() {
      return _columnNumber;
   }
   
   //--------------------------------------------------------------------------
   public int getLineNumber() {
      return _lineNumber;
   }
   
   //--------------------------------------------------------------------------
   public String getPublicId() {
      return _publicId;
   }
   
   //--------------------------------------------------------------------------
   public String getSystemId() {
      return _systemId;
   }
   
   //--------------------------------------------------------------------------
   private final int _characterOffset;  
   private final int _columnNumber;  
   private final int _lineNumber;
   private final String _systemId;
   private final String _publicId;
   
   
   /**
    * Fixed version id for the serialized form of the five fields above.
    */
   private static final long serialVersionUID = 1L;
   
}
