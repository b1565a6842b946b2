/*
 * Registers the OVF 1.x EULA section and builds it with EulaSectionElement.Builder. Both
 * restriction getters return ZERO_OR_MORE, so any number of EULA sections are allowed wherever
 * either restriction applies.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.SectionElement;

public class EulaSectionHandler extends AbstractSectionHandler {

   /**
    * Constructor
    */
   public EulaSectionHandler() {
      super(Ovf.Ovf1.EULA_SECTION);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVsc() {
      return OvfSectionHandler.Restriction.ZERO_OR_MORE;
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVs() {
      return OvfSectionHandler.Restriction.ZERO_OR_MORE;
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new EulaSectionElement.Builder(ctx);
   }
}
