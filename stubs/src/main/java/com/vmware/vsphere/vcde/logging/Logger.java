/*
 * Stand-in for the client platform's logging facade: hands every message on to slf4j.
 */
package com.vmware.vsphere.vcde.logging;

import java.text.MessageFormat;

public class Logger {
   private final org.slf4j.Logger _delegate;

   public Logger(org.slf4j.Logger delegate) {
      _delegate = delegate;
   }

   public void trace(String msg, Object... args) {
      if (_delegate.isTraceEnabled()) {
         _delegate.trace(format(msg, args));
      }
   }

   public void debug(String msg, Object... args) {
      if (_delegate.isDebugEnabled()) {
         _delegate.debug(format(msg, args));
      }
   }

   public void info(String msg, Object... args) {
      if (_delegate.isInfoEnabled()) {
         _delegate.info(format(msg, args));
      }
   }

   public void warn(String msg, Object... args) {
      if (_delegate.isWarnEnabled()) {
         _delegate.warn(format(msg, args));
      }
   }

   public void error(String msg, Object... args) {
      _delegate.error(format(msg, args));
   }

   public void error(Throwable t, String msg, Object... args) {
      _delegate.error(format(msg, args), t);
   }

   private static String format(String msg, Object[] args) {
      return args == null || args.length == 0 ? msg : MessageFormat.format(msg, args);
   }
}
