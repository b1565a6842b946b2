package com.vmware.ovf.handler.properties;

/**
 * Argument types of OVF qualifiers
 */
// <p>These are named after the string argument types which they expect
public enum ArgumentType {
   /** No argument is expected */
   NoArg,

   /** String argument is expected */
   StringArg,

   /** Array argument is expected */
   ArrayArg,

   /** Unsigned integer argument is expected */
   UIntArg,

   /** Number argument is expected */
   NumberArg,

   /** Network argument is expected */
   NetworkArg,

   /** VM port group ip assignment argument is expected */
   VimIpArg;
}
