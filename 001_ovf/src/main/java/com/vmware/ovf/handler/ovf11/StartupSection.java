/*
 * Read-only view of a startup section: a collection of items, each with an id, order, start and
 * stop delays and actions, a wait-for-guest flag and a default-item test.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Section;

import java.util.Collection;

public interface StartupSection extends Section {
   Collection<? extends StartupSection.Item> getItems();

   public interface Item {
      String getId();

      int getOrder();

      int getStartDelay();

      boolean isWaitingForGuest();

      String getStartAction();

      int getStopDelay();

      String getStopAction();

      boolean isDefaultItem();

      /**
       * String constants for the start and stop action attribute values.
       */
      public static class Action {
         public static final String NONE = "none";
         public static final String GUEST_SHUTDOWN = "guestShutdown";
         public static final String POWER_ON = "powerOn";
         public static final String POWER_OFF = "powerOff";
         public static final String SUSPEND = "suspend";
      }
   }
}
