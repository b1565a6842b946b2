/*
 * Models a VMware-namespace placement reference section whose only data is a group attribute
 * holding the id of a TagBasedPlacementGroupSection. The Builder takes that attribute through
 * attribute(), passes any other attribute to the SectionElement base, and build() checks that the
 * group is present before creating the immutable element. anonymize() writes the group back out as
 * an attribute.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

/**
 * vmw:TagBasedPlacementSection.
 */
public class TagBasedPlacementSectionElement extends SectionElement implements
   TagBasedPlacementSection
{
   private static final long serialVersionUID = 1L;

   public static final QName SECTION_QNAME = new QName("http://www.vmware.com/schema/ovf", "TagBasedPlacementSection");
   public static final QName ATTR_GROUP_QNAME = new QName("http://www.vmware.com/schema/ovf", "group");

   private final String _group;

   protected TagBasedPlacementSectionElement(Builder builder) throws OvfException
   {
      super(builder);
      _group = builder._group;
   }

   @Override
   public String getGroup()
   {
      return _group;
   }

   @Override
   public void dump(StringBuilder sb, String indent)
   {
      // Writes a single line built from toString(), at the given indent.
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException
   {
      // The group is written before the base class adds its own part.
      builder.attribute(ATTR_GROUP_QNAME, _group);
      return super.anonymize(builder);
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
      private String _group;

      public Builder(OvfParserContext ctx)
      {
         super(ctx, "Tag based placement policy group reference");
      }

      @Override
      protected void seqSchema()
      {
      }

      public Builder group(String group)
      {
         _group = group;
         return this;
      }

      @Override
      public Builder attribute(QName name, String value)
      {
         if (ATTR_GROUP_QNAME.equals(name))
         {
            group(value);
         }
         else
         {
            super.attribute(name, value);
         }
         return this;
      }

      @Override
      public TagBasedPlacementSectionElement build()
         throws OvfException
      {
         tagName(SECTION_QNAME);
         // The group must be present here. Whether it names an existing group section is checked
         // later, in TagBasedPlacementSectionHandler.validate.
         checkRequiredAttribute(ATTR_GROUP_QNAME.getLocalPart(), _group);
         return new TagBasedPlacementSectionElement(this);
      }

      @Override
      public TagBasedPlacementSectionElement build(Element section)
         throws OvfException
      {
         checkBuildElement(section, SECTION_QNAME);
         return (TagBasedPlacementSectionElement) super.build(section);
      }
   }
}
