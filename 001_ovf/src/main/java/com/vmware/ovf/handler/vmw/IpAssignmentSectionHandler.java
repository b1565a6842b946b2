package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.SectionElement;

/**
 * OVF section handler for 'IpAssignmentSection' section
 */
public class IpAssignmentSectionHandler extends AbstractSectionHandler {

   /**
    * Default constructor.
    */
   public IpAssignmentSectionHandler() {
      super(IpAssignmentSectionElement.SECTION_QNAME);
   }

   /**
    * IpAssignmentSection is allowed 0 or 1 times in Envelope.
    * 
    * @see com.vmware.ovf.handler.OvfSectionHandler#getRestrictionEnv()
    */
   @Override
   public OvfSectionHandler.Restriction getRestrictionEnv() {
      // At most one IpAssignmentSection per Envelope.
      return OvfSectionHandler.Restriction.ZERO_OR_ONE;
   }

   /** {@inheritDoc} */
   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      // The parser context is passed on so protocol and scheme values are checked against the
      // allowed sets it supplies.
      return new IpAssignmentSectionElement.Builder(ctx);
   }
}
