/*
 * Stand-in for the API's localizable message: the formatted default text.
 */
package com.vmware.vapi.std;

public class LocalizableMessage {
   private final String _defaultMessage;

   public LocalizableMessage(String defaultMessage) {
      _defaultMessage = defaultMessage;
   }

   public String getDefaultMessage() {
      return _defaultMessage;
   }
}
