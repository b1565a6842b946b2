package com.vmware.ovf.handler.properties;

import java.util.Arrays;
import java.util.Collection;

/**
 * Enumeration of OVF property type strings
 */
public class OvfPropertyTypes {
   /** Ovf string type */
   public static final String STRING = "string";

   /** OVA password string type */
   public static final String PASSWORD = "password";

   /** Ovf boolean type */
   public static final String BOOLEAN = "boolean";

   // Integer types...
   /** Ovf signed int type */
   public static final String INT = "int";

   /** Ovf signed int8 type */
   public static final String INT8 = "int8";

   /** Ovf unsigned int8 type */
   public static final String UINT8 = "uint8";

   /** Ovf sint8 type */
   public static final String SINT8 = "sint8";

   /** Ovf signed int16 type */
   public static final String INT16 = "int16";

   /** Ovf unsigned int16 type */
   public static final String UINT16 = "uint16";

   /** Ovf sint16 type */
   public static final String SINT16 = "sint16";

   /** Ovf signed int32 type */
   public static final String INT32 = "int32";

   /** Ovf unsigned int32 type */
   public static final String UINT32 = "uint32";

   /** Ovf sint32 type */
   public static final String SINT32 = "sint32";

   /** Ovf signed int64 type */
   public static final String INT64 = "int64";

   /** Ovf unsigned int64 type */
   public static final String UINT64 = "uint64";

   /** Ovf sint64 type */
   public static final String SINT64 = "sint64";

   /** Ovf real type */
   public static final String REAL = "real";

   /** Ovf real32 type */
   public static final String REAL32 = "real32";

   /** Ovf real64 type */
   public static final String REAL64 = "real64";

   /** All int types */
   public static final Collection<String> INTS = Arrays.asList(new String[] {
      INT, INT8, UINT8, SINT8,
      INT16, UINT16, SINT16,
      INT32, UINT32, SINT32,
      INT64, UINT64, SINT64
   });
}
