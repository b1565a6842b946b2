package com.vmware.ovf;

/**
 * Exception belonging to deploy OVF and export OVF.
 */
public class OvfException extends Exception {
   private static final long serialVersionUID = 1L;

   /**
    * Callers pass a localized message and keep the failing exception as the cause.
    */
   public OvfException(final String message, final Throwable throwable) {
      super(message, throwable);
   }
}
