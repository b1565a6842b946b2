/*
 * Models a StorageSection, which carries a single group attribute naming a StorageGroupSection by
 * id. The Builder captures the attribute through attribute(), build() sets the tag name and checks
 * that the attribute is present, and the element keeps the value for getGroup() and writes it back
 * in anonymize(). Whether the named group exists is checked later by StorageSectionHandler.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

/**
 * Implementation of StorageSection.
 */
public class StorageSectionElement extends SectionElement implements
      StorageSection {

   private static final long serialVersionUID = 1L;

   /** Storage section tag. */
   public static final QName SECTION_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "StorageSection");

   /** Group attribute. */
   public static final QName ATTR_GROUP_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "group");

   /**
    * Id of the referenced StorageGroupSection; StorageSectionHandler reports it when no group
    * section in the envelope has that id.
    */
   private final String _group;

   /**
    * Constructor to be called by builder.
    * 
    * @param builder
    *           builder
    * @throws OvfException
    *            exception
    */
   protected StorageSectionElement(Builder builder) throws OvfException {
      super(builder);
      _group = builder._group;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String getGroup() {
      return _group;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   /**
    * The group attribute is passed to the builder even when null, unlike the optional attributes
    * of IpAssignmentSectionElement.
    */
   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      // Attributes
      builder.attribute(ATTR_GROUP_QNAME, _group);

      return super.anonymize(builder);
   }

   /**
    * Creates new instance of StorageSectionElement builder.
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

   /**
    * Builder with no child elements; group is its only own state.
    */
   public static class Builder extends SectionElement.Builder {

      private String _group;

      /**
       * New builder.
       * 
       * @param ctx
       *           context
       */
      public Builder(OvfParserContext ctx) {
         super(ctx, "Storage policy group reference");
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected void seqSchema() {
         // no children
      }

      /**
       * Sets 'group' attribute.
       * 
       * @param group
       *           group
       * @return this builder
       */
      public Builder group(String group) {
         _group = group;
         return this;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public Builder attribute(QName name, String value) {
         // Only the group attribute in this section's namespace is captured; any other attribute
         // goes to the superclass.
         if (ATTR_GROUP_QNAME.equals(name)) {
            group(value);
         } else {
            super.attribute(name, value);
         }
         return this;
      }

      /**
       * {@inheritDoc}
       * 
       * @see com.vmware.ovf.ost.Element.Builder#build()
       */
      @Override
      public StorageSectionElement build() throws OvfException {
         tagName(SECTION_QNAME);
         // Uses checkRequiredAttribute, not the non-empty variant that StorageGroupSectionElement
         // applies to id and name.
         checkRequiredAttribute(ATTR_GROUP_QNAME.getLocalPart(), _group);
         return new StorageSectionElement(this);
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public StorageSectionElement build(Element section)
         throws OvfException {
         // Checks the input element's name against SECTION_QNAME before the generic build path,
         // whose result is cast to this section type.
         checkBuildElement(section, SECTION_QNAME);
         return (StorageSectionElement) super.build(section);
      }
   }
}
