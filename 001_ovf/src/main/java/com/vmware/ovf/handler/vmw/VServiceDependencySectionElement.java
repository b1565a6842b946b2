/*
 * Models a vServiceDependencySection element in the ovf extension namespace, holding an id
 * attribute and Type, Name, Description and Configuration children. A Builder collects these parts
 * in one of two ways. Callers can use its setters, or the attribute and child callbacks can route
 * known names to fields and hand the rest to the SectionElement builder. build() sets the tag and
 * checks the id, then the constructor rejects any missing child, so every instance holds all four
 * children in final fields. anonymize writes the same parts back into an Element builder.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

public class VServiceDependencySectionElement extends SectionElement implements VServiceDependencySection {

   private static final long serialVersionUID = 1L;

   /**
    * All five names share one namespace URI; child() and seqSchema match children against the four
    * child names, and the build methods match the section tag against SECTION_QNAME.
    */
   public final static QName SECTION_QNAME = new QName("http://www.vmware.com/schema/ovf", "vServiceDependencySection");
   public final static QName TYPE_QNAME = new QName("http://www.vmware.com/schema/ovf", "Type");
   public final static QName NAME_QNAME = new QName("http://www.vmware.com/schema/ovf", "Name");
   public final static QName DESCRIPTION_QNAME = new QName("http://www.vmware.com/schema/ovf", "Description");
   public final static QName CONFIGURATION_QNAME = new QName("http://www.vmware.com/schema/ovf", "Configuration");

   /**
    * Namespace-qualified id attribute; attribute() routes it to the builder's id, and build()
    * checks it with checkRequiredAttributeNonEmpty.
    */
   private final static QName ATTR_ID_QNAME = new QName("http://www.vmware.com/schema/ovf", "id");

   private final String _id;
   private final Element _type;
   private final MsgElement _name;
   private final MsgElement _description;
   private final Element _configuration;

   /**
    * Children are checked in the order Type, Name, Description, Configuration, and the first
    * missing one is named in an ELEMENT_REQUIRED OvfException; a builder with only Type set
    * reports Name. The id is not checked here.
    */
   protected VServiceDependencySectionElement(Builder builder) throws OvfException {
      super(builder);
      if (builder._type == null) {
         throw new OvfException(builder.getLocation(), OvfError.ELEMENT_REQUIRED, OvfMessage.ELEMENT_REQUIRED,
               TYPE_QNAME.getLocalPart());
      }
      if (builder._name == null) {
         throw new OvfException(builder.getLocation(), OvfError.ELEMENT_REQUIRED, OvfMessage.ELEMENT_REQUIRED,
               NAME_QNAME.getLocalPart());
      }
      if (builder._description == null) {
         throw new OvfException(builder.getLocation(), OvfError.ELEMENT_REQUIRED, OvfMessage.ELEMENT_REQUIRED,
               DESCRIPTION_QNAME.getLocalPart());
      }
      if (builder._configuration == null) {
         throw new OvfException(builder.getLocation(), OvfError.ELEMENT_REQUIRED, OvfMessage.ELEMENT_REQUIRED,
               CONFIGURATION_QNAME.getLocalPart());
      }
      _id = builder._id;
      _type = builder._type;
      _name = builder._name;
      _description = builder._description;
      _configuration = builder._configuration;
   }

   @Override
   public String getId() {
      return _id;
   }

   @Override
   public Element getType() {
      return _type;
   }

   @Override
   public Msg getName() {
      return _name;
   }

   @Override
   public Msg getDescription() {
      return _description;
   }

   @Override
   public Element getConfiguration() {
      return _configuration;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      // Writes the whole section as one indented line from toString(), with no nested lines for
      // the children.
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      builder.attribute(ATTR_ID_QNAME, _id);
      builder.child(_type.anonymize());
      builder.child(_name.anonymize());
      builder.child(_description.anonymize());
      builder.child(_configuration.anonymize());
      return super.anonymize(builder);
   }

   /*
    * **********************************************************************
    * B u i l d i n g
    * ***********************************************************************
    */

   /**
    * Creates <code>vServiceDependencySection</code> builder.
    *
    * @return
    *    A new builder, in <code>vServiceDependencySection</code> tag scope.
    */
   public static Builder sectionBuilder() {
         // Starts with no parser context, unlike the handler's getSectionBuilder, which passes one
         // in.
         return new Builder(null);
   }

   /**
    * Creates <code>vServiceDependencySection</code> builder.
    *
    * @return
    *    A new builder, in <code>vServiceDependencySection</code> tag scope.
    */
   public static Element.Builder builder() {
         return sectionBuilder();
   }

   /**
    * Fields stay null until set; the constructor rejects any child still null.
    */
   public static class Builder extends SectionElement.Builder {

      private String _id;
      private Element _type;
      private MsgElement _name;
      private MsgElement _description;
      private Element _configuration;

      public Builder(OvfParserContext ctx) {
         super(ctx, "vService dependency");
      }

      @Override
      protected void seqSchema() {
         // Registers the four children as required through seqReq, in this order.
         seqReq(TYPE_QNAME);
         seqReq(NAME_QNAME);
         seqReq(DESCRIPTION_QNAME);
         seqReq(CONFIGURATION_QNAME);
      }

      public Builder id(String id) {
         _id = id;
         return this;
      }

      public Builder type(Element type) {
         _type = type;
         return this;
      }

      /**
       * Wraps a plain string in a value element tagged Type, so callers need not build the Element
       * themselves.
       */
      public Builder type(String type) throws OvfException {
         type(Element.valueBuilder().build(TYPE_QNAME, type));
         return this;
      }

      public Builder name(MsgElement name) {
         _name = name;
         return this;
      }

      /**
       * As with type(String), the string becomes an element with the matching tag, here a
       * MsgElement; description(String) does the same for Description.
       */
      public Builder name(String name) throws OvfException {
         name(MsgElement.builder().build(NAME_QNAME, name));
         return this;
      }

      public Builder description(MsgElement description) {
         _description = description;
         return this;
      }

      public Builder description(String description) throws OvfException {
         description(MsgElement.builder().build(DESCRIPTION_QNAME, description));
         return this;
      }

      public Builder configuration(Element configuration) {
         _configuration = configuration;
         return this;
      }

      @Override
      public Builder attribute(QName name, String value) {
         // QName equality compares namespace and local part, so only the ovf-namespace id is taken
         // here; an unqualified id goes to the superclass.
         if (ATTR_ID_QNAME.equals(name)) {
            id(value);
         } else {
            super.attribute(name, value);
         }
         return this;
      }

      @Override
      public Builder child(Element child) {
         // Each known child is rebuilt with a builder of its kind: a value builder for Type,
         // MsgElement for Name and Description, a general Element builder for Configuration. A
         // null result leaves the field unchanged, so the constructor's check can still fail. A
         // repeated child overwrites the earlier one.
         if (TYPE_QNAME.equals(child.getQName())) {
            Element value = createElement(child, new Element.ValueBuilder(getContext()));
            if (value != null) {
               type(value);
            }
         } else if (NAME_QNAME.equals(child.getQName())) {
            MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
            if (msg != null) {
               name(msg);
            }
         } else if (DESCRIPTION_QNAME.equals(child.getQName())) {
            MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
            if (msg != null) {
               description(msg);
            }
         } else if (CONFIGURATION_QNAME.equals(child.getQName())) {
            Element value = createElement(child, new Element.Builder(getContext()));
            if (value != null) {
               configuration(value);
            }
         } else {
            super.child(child);
         }
         return this;
      }

      @Override
      public VServiceDependencySectionElement build() throws OvfException {
         // The id is checked before the constructor checks the children, so a section missing both
         // reports the id first.
         tagName(SECTION_QNAME);
         checkRequiredAttributeNonEmpty(ATTR_ID_QNAME.getLocalPart(), _id);
         return new VServiceDependencySectionElement(this);
      }

      @Override
      public VServiceDependencySectionElement build(Element section) throws OvfException {
         // Checks the element's tag against SECTION_QNAME; the cast relies on the superclass build
         // returning this class.
         checkBuildElement(section, SECTION_QNAME);
         return (VServiceDependencySectionElement)super.build(section);
      }

   }

}
