/*
 * Supplies the shared behaviour of section handlers: it keeps the section's qualified name,
 * forbids the section in every context by default, and turns parse and generate failures into
 * result errors instead of exceptions. Subclasses supply a builder through getSectionBuilder,
 * which parse asks for on each call, and override the restriction getters or validate where they
 * need more.
 */
package com.vmware.ovf.handler;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

public abstract class AbstractSectionHandler
   implements OvfSectionHandler {

    private final QName _section;

    protected AbstractSectionHandler(QName section) {
        _section = section;
    }

    @Override
    public QName getSectionQName() {
        return _section;
    }

    @Override
    public Restriction getRestrictionEnv() {
        return Restriction.ZERO;
    }

    @Override
    public Restriction getRestrictionVs() {
        return Restriction.ZERO;
    }

    @Override
    public Restriction getRestrictionVsc() {
        return Restriction.ZERO;
    }

    public SectionElement parse(SectionElement section,
                                OvfParserContext ctx,
                                OvfResult<?> result) {

        SectionElement.Builder builder = getSectionBuilder(ctx);
        try {
            return (SectionElement)builder.build(section);
        } catch (OvfException e) {
            result.addErrors(e.getIssues());
            // Null tells the caller that parsing failed; the details are already in the result's
            // errors.
            return null;
        } finally {
            // This is in finally so the builder's warnings reach the result both when build
            // succeeds and when it throws.
            result.addWarnings(builder.getWarnings());
        }
    }

    public abstract SectionElement.Builder getSectionBuilder(
                            OvfParserContext ctx);

    @Override
    public SectionElement generate(SectionElement section,
                                   OvfParserContext ctx,
                                   OvfResult<?> result) {
        // produce an anonymized copy of the section
        try {
            return section.anonymize();
        } catch (OvfException e) {
            result.addErrors(e.getIssues());
            return null;
        }
    }

    @Override
    public void validate(EnvelopeElement ost,
                         OvfParserContext ctx,
                         OvfResult<?> result) {
        // nothing to validate 
    }

}
