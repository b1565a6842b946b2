/*
 * Registers the OVF 1.x InstallSection and builds it with InstallSectionElement.Builder.
 * getRestrictionVs limits it to ZERO_OR_ONE; any other restriction comes from
 * AbstractSectionHandler.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.SectionElement;

public class InstallSectionHandler extends AbstractSectionHandler {

   /**
    * Constructor
    */
   public InstallSectionHandler() {
      super(Ovf.Ovf1.INSTALL_SECTION);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVs() {
      return OvfSectionHandler.Restriction.ZERO_OR_ONE;
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new InstallSectionElement.Builder(ctx);
   }

}
