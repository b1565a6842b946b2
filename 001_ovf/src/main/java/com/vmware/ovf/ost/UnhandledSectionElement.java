/*
 * Models a section that has no dedicated class of its own. The builder accepts an optional Info
 * child followed by any other content, and the built element keeps only what SectionElement
 * stores, dumping its local name and required flag.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;

/**
 * Generic/unknown (ie. not core schema) section.
 */
public final class UnhandledSectionElement extends SectionElement
{
    private static final long serialVersionUID = 1L; // Serializable

    protected UnhandledSectionElement(Builder builder) throws OvfException
    {
        super(builder);
    }

    @Override
    public void dump(StringBuilder sb, String indent)
    {
        sb.append(indent).append("UnhandledSection: ").append(
            getQName().getLocalPart()).append(" required="
        ).append(isRequired()).append("\n");
    }

    public static Builder newBuilder()
    {
        return new Builder(null);
    }

    public static Element.Builder builder()
    {
        return newBuilder();
    }

    public static class Builder extends SectionElement.Builder
    {
        public Builder(OvfParserContext ctx) { super(ctx); }

        @Override
        public void seqSchema()
        {
            // Info may be absent, and seqAny lets whatever children follow pass without a fixed
            // schema.
            seqOpt(OVF.info());
            seqAny();
        }

        @Override
        public UnhandledSectionElement build() throws OvfException
        {
            return new UnhandledSectionElement(this);
        }
    }
}
