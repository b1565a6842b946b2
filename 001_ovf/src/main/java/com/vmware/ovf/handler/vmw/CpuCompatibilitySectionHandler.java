/*
 * Registers the CpuCompatibilitySection extension. The handler is keyed by the section's qualified
 * name, allows at most one such section per virtual system, and parses through a
 * CpuCompatibilitySectionElement.Builder bound to the parser context.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.SectionElement;

/**
 * Handler for the OVF CpuCompatibilitySection.
 */
public class CpuCompatibilitySectionHandler extends AbstractSectionHandler {
	
	/** 
	 * Creates a new section handler.
	 */
	public CpuCompatibilitySectionHandler() {
		super(CpuCompatibilitySectionElement.SECTION_QNAME);
	}
	
	@Override
	public OvfSectionHandler.Restriction getRestrictionVs() {
		return OvfSectionHandler.Restriction.ZERO_OR_ONE;
	}

	@Override
	public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
		return new CpuCompatibilitySectionElement.Builder(ctx);
	}
}
