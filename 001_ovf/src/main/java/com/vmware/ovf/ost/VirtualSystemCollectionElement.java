/*
 * Models a collection node in the content tree whose children are virtual systems and nested
 * collections. The Builder gathers children into a map keyed by ovf id in insertion order, whether
 * they are parsed from XML through child() or added directly through content(). build() freezes
 * that order into a list. dump, both accept methods and anonymize handle the node first and then
 * recurse into the children in list order, while copy rebuilds the whole subtree through fresh
 * builders.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class VirtualSystemCollectionElement
    extends ContentElement implements VirtualSystemCollectionNode
{
    private static final long serialVersionUID = 1L;  // Serializable

    private Collection<ContentElement> _children;

    protected VirtualSystemCollectionElement(Builder builder)
        throws OvfException
    {
        super(builder);
        // The builder map's values keep insertion order, and a duplicated id has already been
        // collapsed to the last child added under it.
        _children = new ArrayList<ContentElement>(builder._children.values());
    }

    @Override
    public Collection<ContentElement> getChildren()
    {
        return _children;
    }

    /**
     * Replaces the list by reference, without the duplicate-id check that the builder's content()
     * performs.
     */
    public void setChildren(Collection<ContentElement> children)
    {
        _children = children;
    }

    @Override
    public ContentElement getChild(String ovfId)
    {
        // Linear scan returning the first child whose ovf id matches, or null when none does.
        for (ContentElement child : _children)
        {
            if (child.getOvfId().equals(ovfId))
            {
                return child;
            }
        }

        return null;
    }

    @Override
    public void dump(StringBuilder sb, String indent)
    {
        sb
            .append(indent)
            .append("VirtualSystemCollection id=")
            .append(getOvfId())
            .append(" name=")
            .append(getName())
            .append("\n")
        ;

        // Each level adds two spaces, and sections are dumped before child content, so a nested
        // collection appears indented under its parent.
        indent = indent + "  ";
        for (SectionElement section : getSections())
        {
            section.dump(sb, indent);
        }
        for (ContentElement child : _children)
        {
            child.dump(sb, indent);
        }
    }

    @Override
    public VirtualSystemCollectionElement copy()
        throws OvfException
    {
        return copy(getOvfId());
    }

    @Override
    public VirtualSystemCollectionElement copy(String id)
        throws OvfException
    {
        // Only this collection takes the new id. Children keep theirs through child.copy(), which
        // recurses into nested collections, while sections are handed to the builder as they are.
        VirtualSystemCollectionElement.Builder builder = newBuilder();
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
        for (ContentElement child : getChildren())
        {
            builder.content(child.copy());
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
        // Callers must pass a twin of the same type whose children line up one-to-one in iteration
        // order; the asserts check this only when assertions are enabled.
        assert(twin instanceof VirtualSystemCollectionElement);
        VirtualSystemCollectionElement other = (VirtualSystemCollectionElement) twin;

        // Visits this pair before the children, giving a pre-order walk over both trees in step.
        v.visit(this, twin);
        Collection<? extends ContentElement> children = getChildren();
        Collection<? extends ContentElement> otherChildren = other.getChildren();
        assert(children.size() == otherChildren.size());

        Iterator<? extends ContentElement> iter1 = children.iterator();
        Iterator<? extends ContentElement> iter2 = otherChildren.iterator();
        while (iter1.hasNext())
        {
            ContentElement child = iter1.next();
            ContentElement otherChild = iter2.next();

            child.accept(v, otherChild);
        }
    }


    @Override public void accept(NodeVisitor v)
    {
        v.visit(this);
        for (ContentElement child : _children)
        {
            child.accept(v);
        }
    }


    @Override
    protected Element anonymize(Element.Builder builder)
        throws OvfException
    {
        // Output order is id, Info when present, Name, sections, then children, which follows the
        // schema sequence.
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
        for (SectionElement section : _sections)
        {
            builder.child(section.anonymize());
        }
        // Children are anonymized last, after the sections, so nested nodes keep their list order
        // in the output.
        for (ContentElement child : _children)
        {
            builder.child(child.anonymize());
        }
        return super.anonymize(builder);
    }


    public static VirtualSystemCollectionElement.Builder newBuilder()
    {
        return new VirtualSystemCollectionElement.Builder(null);
    }

    public static Element.Builder builder()
    {
        return newBuilder();
    }


    public static class Builder extends ContentElement.Builder
    {
        /**
         * Keyed by ovf id so duplicates can be detected; LinkedHashMap keeps the order in which
         * children were first added.
         */
        private final Map<String, ContentElement> _children = new LinkedHashMap<String, ContentElement>();

        public Builder(OvfParserContext ctx)
        {
            super(ctx);
        }

        @Override
        public void seqSchema()
        {
            super.seqSchema();
            // After the inherited content sequence, any number of VirtualSystem or
            // VirtualSystemCollection children may follow.
            seqOptMany(OVF.virtualSystem(), OVF.virtualSystemCollection());
            seqNone();
        }

        public Builder content(ContentElement child)
        {
            // A duplicate is reported as an error but still stored, because put replaces the
            // earlier child while keeping its original position. Adding A as vm1, B as vm2, then C
            // as vm1 leaves C, B.
            if (_children.containsKey(child.getOvfId()))
            {
                addError(OvfIssue.createDuplicateIdIssue(child.getLocation(), child.getOvfId()));
            }
            _children.put(child.getOvfId(), child);
            return this;
        }

        @Override
        public Builder child(Element child)
        {
            if (OVF.virtualSystem().equals(child.getQName()))
            {
                VirtualSystemElement vs = createElement(
                    child,
                    new VirtualSystemElement.Builder(getContext())
                );
                // A null result is skipped, so only elements that createElement returns reach
                // content().
                if (vs != null)
                {
                    content(vs);
                }
            }
            else if (OVF.virtualSystemCollection().equals(child.getQName()))
            {
                VirtualSystemCollectionElement vsc = createElement(
                    child,
                    new VirtualSystemCollectionElement.Builder(getContext())
                );
                if (vsc != null)
                {
                    content(vsc);
                }
            }
            else
            {
                // Any other element falls through to the inherited child handling.
                super.child(child);
            }
            return this;
        }

        @Override
        public VirtualSystemCollectionElement build()
            throws OvfException
        {
            // A missing id is an error, while a missing Info is only a warning; the element is
            // constructed in both cases.
            tagName(OVF.virtualSystemCollection());
            if (_id == null)
            {
                addError(OvfIssue.createRequiredAttributeIssue(getLocation(), "id"));
            }
            if (_info == null)
            {
                addWarning(OvfIssue.createRequiredElementIssue(getLocation(), "Info"));
            }
            return new VirtualSystemCollectionElement(this);
        }

        @Override
        public VirtualSystemCollectionElement build(Element node)
            throws OvfException
        {
            // The node's tag is checked against VirtualSystemCollection first; the cast relies on
            // the inherited build producing this builder's element type.
            checkBuildElement(node, OVF.virtualSystemCollection());
            return (VirtualSystemCollectionElement) super.build(node);
        }
    }
}
