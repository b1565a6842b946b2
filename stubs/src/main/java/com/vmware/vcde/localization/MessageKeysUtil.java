/*
 * Stand-in for the client platform's message helper: the key is the constant's name, the text
 * comes from the named ResourceBundle through MessageFormat. A missing bundle or key falls back
 * to the key and its arguments; nothing here throws.
 */
package com.vmware.vcde.localization;

import com.vmware.vapi.std.LocalizableMessage;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageKeysUtil {
   private final BaseMessageKeys _key;
   private final String _bundleName;

   public MessageKeysUtil(BaseMessageKeys key, String bundleName) {
      _key = key;
      _bundleName = bundleName;
   }

   public String getBundleKey() {
      return ((Enum<?>) _key).name();
   }

   public String getDefault(Object... args) {
      String key = getBundleKey();
      try {
         String template = ResourceBundle.getBundle(_bundleName).getString(key);
         return MessageFormat.format(template, args);
      } catch (MissingResourceException | IllegalArgumentException e) {
         return args == null || args.length == 0 ? key : key + " " + Arrays.toString(args);
      }
   }

   public LocalizableMessage getLocalizable(Object... args) {
      return new LocalizableMessage(getDefault(args));
   }
}
