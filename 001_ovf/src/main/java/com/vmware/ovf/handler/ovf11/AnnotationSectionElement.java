/*
 * Holds an annotation section whose single required annotation is a message element. The nested
 * builder accepts the annotation as a message element, as plain text, or as a generic child
 * element converted to a message. build sets the section tag, and the constructor throws if no
 * annotation was given. Anonymizing adds an anonymized copy of the annotation to the builder
 * before the shared section logic finishes it.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

public class AnnotationSectionElement extends SectionElement
   implements AnnotationSection {

    private static final long serialVersionUID = 1L;

    private final MsgElement _annotation;

    protected AnnotationSectionElement(Builder builder)
                throws OvfException {
        super(builder);
        // A section with no Annotation fails here with a required-element issue, so the field is
        // never null.
        if (builder._annotation == null) {
            // create the ovf issue error
            OvfIssue issue =
                OvfIssue.createRequiredElementIssue(builder.getLocation(),
                                                    "Annotation");
            throw new OvfException(issue);
        }
        _annotation = builder._annotation;
    }

    @Override
    public MsgElement getAnnotation() {
        return _annotation;
    }


    @Override
    public void dump(StringBuilder sb, String indent) {
        // Prints only the toString form on one indented line; the annotation is not dumped
        // separately.
        sb.append(indent).append(toString()).append("\n");
    }

    @Override
    protected Element anonymize(Element.Builder builder)
                                                 throws OvfException {
        // add the anonymized annotation to the builder
        builder.child(_annotation.anonymize());
        return super.anonymize(builder);
    }

    public static Builder newBuilder() {
        // Made with a null parser context, while the handler passes its own.
        return new Builder(null);
    }

    public static Element.Builder builder() {
        return newBuilder();
    }


    public static class Builder extends SectionElement.Builder {

        private MsgElement _annotation;

        protected Builder(OvfParserContext ctx) {
            super(ctx, "A human-readable annotation");
        }

        protected void seqSchema() {
            seqReq(OVF.annotation());
        }

        public Builder annotation(MsgElement annotation) {
            // A second annotation is reported only when schema checks are on, and in either case
            // it replaces the first, so the last one wins.
            if (_checkSchema && _annotation != null) {
                // multiple is not supported, report the error
                OvfIssue issue =
                    OvfIssue.createMultipleElementIssue(annotation.getLocation(),
                                                        "Annotation");
                addError(issue);
            }
            _annotation = annotation;
            return this;
        }

        public Builder annotation(String annotation) {
            MsgElement msg = createMsgElement(OVF.annotation(),
                                              annotation);
            // When createMsgElement returns null, the text is dropped without further report here.
            if (msg != null) {
                annotation(msg);
            }
            return this;
        }

        @Override
        public Builder child(Element child) {
            // Children named annotation become message elements, and any other child goes to the
            // generic section builder.
            if (OVF.annotation().equals(child.getQName())) {
                // just create an instance of MsgElement
                MsgElement msg =
                      createElement(child, new MsgElement.Builder(getContext()));
                if (msg != null) {
                    annotation(msg);
                }
            } else {
                super.child(child);
            }
            return this;
        }

        @Override
        public AnnotationSectionElement build()
                   throws OvfException {
            // set the tag name
            tagName(OVF.annotationSection());
            return new AnnotationSectionElement(this);
        }

        @Override
        public AnnotationSectionElement build(Element section)
                                                 throws OvfException {
            // Rejects a source element with another tag before the generic build.
            checkBuildElement(section, OVF.annotationSection());
            return (AnnotationSectionElement)super.build(section);
        }
    }

}
