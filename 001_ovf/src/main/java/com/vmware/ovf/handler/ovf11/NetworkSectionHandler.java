/*
 * Supplies the network section handler: it is tied to the OVF 1 network section constant, reports
 * ZERO_OR_ONE from getRestrictionEnv, and hands out NetworkSectionElement builders that share the
 * caller's parser context.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.ost.SectionElement;

public class NetworkSectionHandler extends AbstractSectionHandler {
   public NetworkSectionHandler() {
      super(Ovf.Ovf1.NETWORK_SECTION);
   }
   @Override
   public Restriction getRestrictionEnv() { return Restriction.ZERO_OR_ONE; }
   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new NetworkSectionElement.Builder(ctx);
   }
}
