/*
 * Says which predefined registry a qualifier belongs to: Ovf or Vmw.
 */
package com.vmware.ovf.handler.properties;

public enum QualifierNamespace
   {
      Ovf, Vmw
   }
