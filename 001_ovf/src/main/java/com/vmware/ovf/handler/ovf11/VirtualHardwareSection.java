/*
 * Read-only view of a virtual hardware section: its id, transports, a System part with identifying
 * elements, RASD items, and Config and ExtraConfig key-value entries exposed both as collections
 * and as maps.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.handler.rasd.Item;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

import java.util.Collection;
import java.util.Map;

public interface VirtualHardwareSection extends Section {
   String getId();

   Collection<String> getTransports();

   VirtualHardwareSection.System getSystem();

   Collection<? extends Item> getItems();

   Collection<? extends VirtualHardwareSection.Config> getConfig();

   Map<String, ? extends VirtualHardwareSection.Config> getConfigMap();

   Collection<? extends VirtualHardwareSection.ExtraConfig> getExtraConfig();

   Map<String, ? extends VirtualHardwareSection.ExtraConfig> getExtraConfigMap();

   public interface System {
      Element getIdentifier();

      Msg getElementName();

      Element getInstanceID();

      Element getVirtualSystemType();
   }

   public interface ExtraConfig {
      String getKey();

      String getValue();
   }

   /**
    * Config and ExtraConfig declare the same accessors but are separate types, so an
    * implementation of one does not satisfy the other.
    */
   public interface Config {
      String getKey();

      String getValue();
   }
}
