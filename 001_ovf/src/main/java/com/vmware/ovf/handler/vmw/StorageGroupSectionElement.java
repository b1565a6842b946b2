/*
 * Models a StorageGroupSection: a storage policy group with required id and name attributes and an
 * optional Description child. The Builder collects attributes through attribute() and the
 * Description through child() or description(); build() sets the tag name and checks that id and
 * name are non-empty, and the constructor copies the three values into the element. anonymize()
 * writes the same attributes and child back into an element builder. StorageSectionHandler reads
 * the ids of these sections to resolve the group attribute of StorageSection elements.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

/**
 * Implementation of StorageGroupSection.
 */
public class StorageGroupSectionElement extends SectionElement implements
      StorageGroupSection {

   private static final long serialVersionUID = 1L;

   /** Storage group section tag. */
   public static final QName SECTION_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "StorageGroupSection");

   /** Description tag. */
   public static final QName DESCRIPTION_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "Description");

   /** Id attribute. */
   public static final QName ATTR_ID_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "id");

   /** Name attribute. */
   public static final QName ATTR_NAME_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "name");

   /**
    * Both id and name are checked as required and non-empty in build(), and
    * StorageGroupSectionHandler requires id to be unique across the envelope's group sections.
    */
   private final String _id;
   private final String _name;
   /**
    * Null when the section has no Description child.
    */
   private final MsgElement _description;

   /**
    * Constructor to be called by builder.
    * 
    * @param builder
    *           builder
    * @throws OvfException
    *            exception
    */
   protected StorageGroupSectionElement(Builder builder) throws OvfException {
      super(builder);
      _id = builder._id;
      _name = builder._name;
      _description = builder._description;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getId() {
      return _id;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getName() {
      return _name;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public MsgElement getDescription() {
      return _description;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   /**
    * Writes id and name unconditionally, then the result of anonymizing the Description if one
    * exists, before the superclass adds its own part.
    */
   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      // Attributes
      builder.attribute(ATTR_ID_QNAME, _id);
      builder.attribute(ATTR_NAME_QNAME, _name);

      // Children
      if (_description != null) {
         builder.child(_description.anonymize());
      }

      return super.anonymize(builder);
   }

   /**
    * Creates new instance of StorageGroupSectionElement builder.
    * 
    * @return builder
    */
   public static Builder newBuilder() {
      return new Builder(null);
   }

   /**
    * Polymorphic version of newBuilder(). Refer to newBuilder().
    * 
    * @return builder
    */
   public static Element.Builder builder() {
      return newBuilder();
   }

   public static class Builder extends SectionElement.Builder {

      private String _id;
      private String _name;
      private MsgElement _description;

      /**
       * New builder.
       * 
       * @param ctx
       *           context
       */
      public Builder(OvfParserContext ctx) {
         super(ctx, "Storage policy for group of disks");
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void seqSchema() {
         // Declares Description as an optional child in the section's sequence.
         seqOpt(DESCRIPTION_QNAME);
      }

      /**
       * Sets 'id' attribute.
       * 
       * @param id
       *           id
       * @return this builder
       */
      public Builder id(String id) {
         _id = id;
         return this;
      }

      /**
       * Sets 'name' attribute.
       * 
       * @param name
       *           name
       * @return this builder
       */
      public Builder name(String name) {
         _name = name;
         return this;
      }

      /**
       * Sets Description tag.
       * 
       * @param description
       *           description
       * @return builder
       */
      public Builder description(MsgElement description) {
         // When schema checking is on, a second Description is reported as a multiple-element
         // error at the new element's location; either way the later value replaces the earlier
         // one.
         if (_checkSchema && _description != null) {
            OvfIssue issue =
               OvfIssue.createMultipleElementIssue(description.getLocation(),
                  DESCRIPTION_QNAME);
            addError(issue);
         }
         _description = description;
         return this;
      }

      /**
       * Sets Description tag.
       * 
       * @param description
       *           description
       * @return builder
       * @throws OvfException
       *            Ovf Exception
       */
      public Builder description(String description) throws OvfException {
         // Wraps plain text in a MsgElement tagged DESCRIPTION_QNAME and goes through the
         // MsgElement overload, so the same duplicate check applies.
         description(MsgElement.builder().build(DESCRIPTION_QNAME, description));
         return this;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public Builder attribute(QName name, String value) {
         // Only attributes in this section's namespace with local name id or name are captured
         // here; any other attribute goes to the superclass.
         if (ATTR_ID_QNAME.equals(name)) {
            id(value);
         } else if (ATTR_NAME_QNAME.equals(name)) {
            name(value);
         } else {
            super.attribute(name, value);
         }
         return this;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public Builder child(Element child) {
         if (DESCRIPTION_QNAME.equals(child.getQName())) {
            // createElement builds the child through a fresh MsgElement builder sharing this
            // builder's context; a null result is skipped, so no Description is set.
            MsgElement msg =
               createElement(child,
                  new MsgElement.Builder(getContext()));
            if (msg != null) {
               description(msg);
            }
         } else {
            super.child(child);
         }
         return this;
      }

      /**
       * {@inheritDoc}
       * 
       * @see com.vmware.ovf.ost.Element.Builder#build()
       */
      @Override
      public StorageGroupSectionElement build() throws OvfException {
         // Both required-attribute checks run on every build, so a section missing id or name is
         // reported at this point rather than while attributes are read.
         tagName(SECTION_QNAME);
         checkRequiredAttributeNonEmpty(ATTR_ID_QNAME.getLocalPart(), _id);
         checkRequiredAttributeNonEmpty(ATTR_NAME_QNAME.getLocalPart(), _name);
         return new StorageGroupSectionElement(this);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public StorageGroupSectionElement build(Element section)
         throws OvfException {
         // Checks the input element's name against SECTION_QNAME before the generic build path,
         // whose result is cast to this section type.
         checkBuildElement(section, SECTION_QNAME);
         return (StorageGroupSectionElement) super.build(section);
      }
   }
}
