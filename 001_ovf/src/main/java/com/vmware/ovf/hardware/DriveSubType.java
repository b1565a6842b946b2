/*
 * Drive backing subtypes; getAll returns them in declaration order.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public enum DriveSubType {

   ISO,
   PASSTHROUGH,
   REMOTE_PASSTHROUGH,
   ATAPI,
   REMOTE_ATAPI;

   public static Collection<DriveSubType> getAll() {
      return Arrays.asList(values());
   }

}
