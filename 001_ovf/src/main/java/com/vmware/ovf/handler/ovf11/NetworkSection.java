package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

import java.util.Collection;

public interface NetworkSection extends Section {

   /**
    * @return List of defined networks.
    */
   Collection<? extends Network> getNetworks();

   /**
    * Checks whether network with specified name is defined.
    *
    * @param name Network name.
    * @return True if network with specified name is defined, otherwise returns false.
    */
   boolean hasNetwork(String name);

   /**
    * One network entry, identified by name and holding a description as a Msg.
    */
   interface Network {

      String getName();

      Msg getDescription();
   }
}
