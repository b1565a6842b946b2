/*
 * Stand-in for the client platform's logger factory: loggers over slf4j.
 */
package com.vmware.vsphere.vcde.logging.helper;

import com.vmware.vsphere.vcde.logging.Logger;

import org.slf4j.LoggerFactory;

public final class LoggerHelper {
   private LoggerHelper() {
   }

   public static Logger getLogger(Class<?> clazz) {
      return new Logger(LoggerFactory.getLogger(clazz));
   }
}
