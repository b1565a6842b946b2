/*
 * String constants naming property value types: string, password, boolean, int and real.
 */
package com.vmware.ovf.handler.properties;

public class VcPropertyTypes
{
   public static final String STRING   = "string";
   public static final String PASSWORD = "password";
   public static final String BOOLEAN  = "boolean";
   public static final String INT      = "int";
   public static final String REAL     = "real";
}
