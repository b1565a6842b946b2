package com.vmware.ovf;

/**
 * Identifies the type of error that can occur during 
 * OVF parsing, validation or generation.
 * 
 */
public enum OvfError
{
   /**
    * Codes are grouped by hundreds: 1xx values, 2xx attributes, 3xx elements and sections, 4xx
    * parse, generate, validation and export, 5xx internal.
    */
   VALUE_ILLEGAL(100),
   
   ATTRIBUTE_REQUIRED(200),
   ATTRIBUTE_ILLEGAL(201),
   
   ELEMENT_REQUIRED(300),
   ELEMENT_ILLEGAL(301),
   ELEMENT_UNKNOWN(302),
   SECTION_UNKNOWN(350),
   SECTION_RESTRICTION(351),
    
   PARSE_ERROR(400),
   GENERATE_ERROR(401),
   
   VALIDATION_ERROR(450),

   EXPORT_ERROR(456),
    
   INTERNAL_ERROR(500),
   ;
   
   private final int _code;
   
   OvfError(int code)
   {
      _code = code;
   }
   
   /**
    * A unique code to identify the error.  
    */
   public int getCode()
   {
      return _code;
   }
}
