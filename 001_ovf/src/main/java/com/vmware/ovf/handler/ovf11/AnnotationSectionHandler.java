/*
 * Connects annotation sections to parsing. parse gets an annotation builder from here, and the
 * section is allowed at most once in the Vs and Vsc contexts, and not at envelope level through
 * the inherited default.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.SectionElement;

public class AnnotationSectionHandler
   extends AbstractSectionHandler {

    public AnnotationSectionHandler() {
        super(Ovf.Ovf1.ANNOTATION_SECTION);
    }

    @Override
    public OvfSectionHandler.Restriction getRestrictionVsc() {
        return OvfSectionHandler.Restriction.ZERO_OR_ONE;
    }

    @Override
    public OvfSectionHandler.Restriction getRestrictionVs() {
        return OvfSectionHandler.Restriction.ZERO_OR_ONE;
    }

    @Override public SectionElement.Builder
    getSectionBuilder(OvfParserContext ctx) {
        return new AnnotationSectionElement.Builder(ctx);
    }

}
