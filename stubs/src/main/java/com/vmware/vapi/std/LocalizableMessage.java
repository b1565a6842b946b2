/*
 * Stand-in for the API's localizable message: a key, its formatted default text and arguments.
 */
package com.vmware.vapi.std;

public class LocalizableMessage {
   private final String _id;
   private final String _defaultMessage;
   private final Object[] _args;

   public LocalizableMessage(String id, String defaultMessage, Object[] args) {
      _id = id;
      _defaultMessage = defaultMessage;
      _args = args;
   }

   public String getDefaultMessage() {
      return _defaultMessage;
   }
}
