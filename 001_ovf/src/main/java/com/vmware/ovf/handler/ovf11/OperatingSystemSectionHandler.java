/*
 * Supplies the operating system section handler: it is tied to the OVF 1 operating system section
 * constant, reports ZERO_OR_ONE from getRestrictionVs, and creates OperatingSystemSectionElement
 * builders with the caller's parser context.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.ost.SectionElement;

public class OperatingSystemSectionHandler extends AbstractSectionHandler {
   public OperatingSystemSectionHandler() {
      super(Ovf.Ovf1.OPERATING_SYSTEM_SECTION);
   }
   @Override
   public Restriction getRestrictionVs() { return Restriction.ZERO_OR_ONE; }
   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new OperatingSystemSectionElement.Builder(ctx);
   }
}
