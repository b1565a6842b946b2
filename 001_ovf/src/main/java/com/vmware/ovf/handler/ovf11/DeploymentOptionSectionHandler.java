/*
 * Connects the OVF 1 deployment-option section to the section-handling framework. It reports a
 * ZERO_OR_ONE environment restriction and supplies a DeploymentOptionSectionElement.Builder that
 * is bound to the parser context.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.SectionElement;

public class DeploymentOptionSectionHandler
      extends AbstractSectionHandler
{
   public DeploymentOptionSectionHandler() {
      super(Ovf.Ovf1.DEPLOYMENT_OPTION_SECTION);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionEnv() {
      return OvfSectionHandler.Restriction.ZERO_OR_ONE;
   }
   
   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new DeploymentOptionSectionElement.Builder(ctx);
   }
}
