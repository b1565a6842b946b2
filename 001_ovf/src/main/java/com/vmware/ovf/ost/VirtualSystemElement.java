/*
 * Models a single virtual system, a leaf in the content tree. It holds an id, optional Info and
 * Name, sections and extra attributes, but no child content, so dump, accept and anonymize cover
 * only the node and its sections. The Builder reports a missing id as an error and missing Info as
 * a warning. copy rebuilds the node through a fresh builder under a given id.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;

import java.util.Map;

import javax.xml.namespace.QName;

public class VirtualSystemElement
    extends ContentElement implements VirtualSystemNode
{
    private static final long serialVersionUID = 1L;  // Serializable

    protected VirtualSystemElement(Builder builder)
        throws OvfException
    {
        super(builder);
    }

    @Override
    public void dump(StringBuilder sb, String indent)
    {
        sb
            .append(indent)
            .append("VirtualSystem id=")
            .append(getOvfId())
            .append(" name=")
            .append(getName())
            .append("\n")
        ;

        // Sections are nested two spaces under the system line.
        indent = indent + "  ";
        for (SectionElement section : getSections())
        {
            section.dump(sb, indent);
        }
    }

    @Override
    public VirtualSystemElement copy()
        throws OvfException
    {
        return copy(getOvfId());
    }

    @Override
    public VirtualSystemElement copy(String id)
        throws OvfException
    {
        // Info and Name are carried over as their tag text, sections are passed as they are, and
        // extra attributes are copied one by one; only the id changes.
        VirtualSystemElement.Builder builder = newBuilder();
        builder.id(id);
        if (getInfo() != null)
        {
            builder.info(getInfo().getTagValue());
        }
        if (getName() != null)
        {
            builder.name(getName().getTagValue());
        }
        for (SectionElement section : getSections())
        {
            builder.section(section);
        }
        Map<QName, String> attributes = getAnyAttributes();
        for (QName qname : attributes.keySet())
        {
            builder.attribute(qname, attributes.get(qname));
        }
        return builder.build();
    }


    @Override
    public void accept(TwinNodeVisitor v, NodeElement twin)
    {
        // This is a leaf, so only this pair is visited; the twin is neither checked nor cast here.
        v.visit(this, twin);
    }

    @Override
    public void accept(NodeVisitor v)
    {
        v.visit(this);
    }

    @Override
    protected Element anonymize(Element.Builder builder)
        throws OvfException
    {
        // Output order is id, Info when present, Name, then sections, which follows the schema
        // sequence.
        Ovf OVF = Ovf.getContext();
        builder.attribute(OVF.idAttr(), _id);
        if (_info != null)
        {
            builder.child(_info.anonymize());
        }
        if (_name != null)
        {
            builder.child(_name.anonymize());
        }
        // Sections come last, with no child content to add after them.
        for (SectionElement section : _sections)
        {
            builder.child(section.anonymize());
        }
        return super.anonymize(builder);
    }


    public static VirtualSystemElement.Builder newBuilder()
    {
        return new VirtualSystemElement.Builder(null);
    }

    @Override
    public String toString()
    {
        // A null or empty name or info is left out. For example, id vm1 with name Web and no info
        // gives VirtualSystem[ovfId=vm1, name=Web].
        StringBuilder builder = new StringBuilder("VirtualSystem[ovfId=");
        builder.append(getOvfId());

        String name = getLocalizedName();
        if (name != null && !name.isEmpty())
        {
            builder.append(", name=");
            builder.append(name);
        }

        String info = getLocalizedInfo();
        if (info != null && !info.isEmpty())
        {
            builder.append(", info=");
            builder.append(info);
        }

        builder.append("]");

        return builder.toString();
    }

    public static Element.Builder builder()
    {
        return newBuilder();
    }


    public static class Builder extends ContentElement.Builder
    {
        public Builder(OvfParserContext ctx)
        {
            super(ctx);
        }

        @Override
        public void seqSchema()
        {
            // Uses only the inherited content sequence, without the VirtualSystem or
            // VirtualSystemCollection children that the collection builder allows.
            super.seqSchema();
        }

        @Override
        public VirtualSystemElement build()
            throws OvfException
        {
            // As for collections, a missing id is an error and a missing Info is a warning, and
            // the element is built either way.
            tagName(OVF.virtualSystem());
            if (_id == null)
            {
                addError(OvfIssue.createRequiredAttributeIssue(getLocation(), "id"));
            }
            if (_info == null)
            {
                addWarning(OvfIssue.createRequiredElementIssue(getLocation(), "Info"));
            }
            return new VirtualSystemElement(this);
        }

        @Override
        public VirtualSystemElement build(Element node)
            throws OvfException
        {
            // The node's tag is checked against VirtualSystem before the inherited build runs.
            checkBuildElement(node, OVF.virtualSystem());
            return (VirtualSystemElement) super.build(node);
        }
    }
}
