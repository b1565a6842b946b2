/*
 * Stand-in for the client platform's message key contract.
 */
package com.vmware.vcde.localization;

import com.vmware.vapi.std.LocalizableMessage;

public interface BaseMessageKeys {
   String getBundleKey();

   String getDefault(Object... args);

   LocalizableMessage getLocalizable(Object... args);
}
