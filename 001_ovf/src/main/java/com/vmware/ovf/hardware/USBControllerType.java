/*
 * USB controller kinds; getAll returns both constants in declaration order.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public enum USBControllerType {

   EHCI,
   XHCI;

   public static Collection<USBControllerType> getAll() {
      return Arrays.asList(values());
   }

}
