/*
 * Models a VMware-namespace placement group section: a group with a name, an id, an integer
 * priority, an optional localized Description, and one TagCategory and one TagValue reference,
 * each of which carries its own name and id. The parser feeds the nested Builder through
 * attribute() and child(). These dispatch known QNames to typed setters and pass anything else to
 * the SectionElement base. build() then checks the required attributes and copies the values into
 * an immutable element. CategoryElement and ValueElement use the same builder pattern for the two
 * child references, and anonymize() runs the path in reverse, writing the stored fields back into
 * a fresh builder.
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
 * vmw:TagBasedPlacementGroupSection.
 */
public class TagBasedPlacementGroupSectionElement extends SectionElement implements
      TagBasedPlacementGroupSection
{
   private static final long serialVersionUID = 1L;

   public static final QName SECTION_QNAME = new QName("http://www.vmware.com/schema/ovf", "TagBasedPlacementGroupSection");
   public static final QName DESCRIPTION_QNAME = new QName("http://www.vmware.com/schema/ovf", "Description");
   public static final QName TAG_CATEGORY_QNAME = new QName("http://www.vmware.com/schema/ovf", "TagCategory");
   public static final QName TAG_VALUE_QNAME = new QName("http://www.vmware.com/schema/ovf", "TagValue");

   /**
    * Attribute QNames carry the schema namespace, and QName equality compares namespace and local
    * part, so an attribute named name with no namespace does not match here and falls through to
    * the base builder.
    */
   public static final QName ATTR_NAME_QNAME = new QName("http://www.vmware.com/schema/ovf", "name");
   public static final QName ATTR_ID_QNAME = new QName("http://www.vmware.com/schema/ovf", "id");
   public static final QName ATTR_PRIORITY_QNAME = new QName("http://www.vmware.com/schema/ovf", "priority");

   /**
    * Used when no priority attribute is given.
    */
   public static final int DEFAULT_PRIORITY = 0;

   private final String _name;
   private final String _id;
   private final MsgElement _description;
   private final int _priority;
   private final CategoryElement _category;
   private final ValueElement _value;

   /**
    * Copies the collected values into final fields, so later calls on the same builder do not
    * change this element.
    */
   protected TagBasedPlacementGroupSectionElement(Builder builder) throws OvfException
   {
      super(builder);
      _name = builder._name;
      _id = builder._id;
      _description = builder._description;
      _priority = builder._priority;
      _category = builder._category;
      _value = builder._value;
   }

   @Override
   public String getName()
   {
      return _name;
   }

   @Override
   public String getId()
   {
      return _id;
   }

   @Override
   public MsgElement getDescription()
   {
      return _description;
   }

   @Override
   public int getPriority()
   {
      return _priority;
   }

   @Override
   public CategoryElement getCategory()
   {
      return _category;
   }

   @Override
   public ValueElement getValue()
   {
      return _value;
   }

   @Override
   public void dump(StringBuilder sb, String indent)
   {
      sb.append(indent).append(toString()).append("\n");
   }

   /**
    * Rebuilds this section by writing its attributes and anonymized children into the given
    * builder, then lets the base class add its own part.
    */
   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException
   {
      builder.attribute(ATTR_NAME_QNAME, _name);
      builder.attribute(ATTR_ID_QNAME, _id);
      // Priority is always written, so an element built without one re-emits the default as "0".
      builder.attribute(ATTR_PRIORITY_QNAME, Integer.toString(_priority));
      // The children are appended in the order that seqSchema declares: Description, TagCategory,
      // TagValue.
      if (_description != null)
      {
         builder.child(_description.anonymize());
      }
      if (_category != null)
      {
         builder.child(_category.anonymize());
      }
      if (_value != null)
      {
         builder.child(_value.anonymize());
      }
      return super.anonymize(builder);
   }

   /**
    * Creates a builder with a null parser context, for building the section in code; the handler
    * passes its own context instead.
    */
   public static Builder newBuilder()
   {
      return new Builder(null);
   }

   /**
    * Returns the same builder, typed as the base Element.Builder for callers that only need the
    * generic API.
    */
   public static Element.Builder builder()
   {
      return newBuilder();
   }

   public static class Builder extends SectionElement.Builder
   {
      private String _name;
      private String _id;
      private MsgElement _description;
      /**
       * Starts at DEFAULT_PRIORITY, so a missing priority attribute leaves the value at 0.
       */
      private int _priority = DEFAULT_PRIORITY;
      private CategoryElement _category;
      private ValueElement _value;

      public Builder(OvfParserContext ctx)
      {
         // Passes the parser context together with a fixed description text to the base section
         // builder.
         super(ctx, "Tag based placement policy for group of VMs");
      }

      @Override
      protected void seqSchema()
      {
         // Declares the expected child order Description, TagCategory, TagValue, using the base
         // builder's sequence helpers.
         seqOpt(DESCRIPTION_QNAME);
         seqReq(TAG_CATEGORY_QNAME);
         seqReq(TAG_VALUE_QNAME);
      }

      public Builder name(String name)
      {
         _name = name;
         return this;
      }

      public Builder id(String id)
      {
         _id = id;
         return this;
      }

      public Builder description(MsgElement description)
      {
         // With schema checking on, a second Description records a multiple-element error at the
         // new element's location. The new value still replaces the earlier one, so the last
         // occurrence wins.
         if (_checkSchema && _description != null)
         {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(description.getLocation(), DESCRIPTION_QNAME);
            addError(issue);
         }
         _description = description;
         return this;
      }

      public Builder description(String description)
         throws OvfException
      {
         // Wraps plain text in a MsgElement tagged DESCRIPTION_QNAME and routes it through the
         // setter above, so the duplicate check still applies.
         description(MsgElement.builder().build(DESCRIPTION_QNAME, description));
         return this;
      }

      public Builder priority(int priority)
      {
         _priority = priority;
         return this;
      }

      public Builder category(CategoryElement category)
      {
         // Same duplicate rule as for Description: the error is recorded and the later TagCategory
         // is kept.
         if (_checkSchema && _category != null)
         {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(category.getLocation(), TAG_CATEGORY_QNAME);
            addError(issue);
         }
         _category = category;
         return this;
      }

      public Builder category(String categoryName, String categoryId)
         throws OvfException
      {
         // Builds the reference through CategoryElement's own builder, so its required-attribute
         // checks on name and id run before the value is stored.
         category(CategoryElement.newBuilder().name(categoryName).id(categoryId).build());
         return this;
      }

      public Builder value(ValueElement value)
      {
         // Same duplicate rule again: a repeated TagValue is reported and then replaces the
         // earlier one.
         if (_checkSchema && _value != null)
         {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(value.getLocation(), TAG_VALUE_QNAME);
            addError(issue);
         }
         _value = value;
         return this;
      }

      public Builder value(String valueName, String valueId)
         throws OvfException
      {
         // Goes through ValueElement's builder, so its name and id checks run first.
         value(ValueElement.newBuilder().name(valueName).id(valueId).build());
         return this;
      }

      @Override
      public Builder attribute(QName name, String value)
      {
         // Maps the three known qualified attributes to their setters; any other attribute goes to
         // the section base builder.
         if (ATTR_NAME_QNAME.equals(name))
         {
            name(value);
         }
         else if (ATTR_ID_QNAME.equals(name))
         {
            id(value);
         }
         else if (ATTR_PRIORITY_QNAME.equals(name))
         {
            // The raw text goes through the base builder's intAttrValue before it is stored as the
            // priority.
            priority(intAttrValue(name, value));
         }
         else
         {
            super.attribute(name, value);
         }
         return this;
      }

      @Override
      public Builder child(Element child)
      {
         // Builds each known child with a typed builder that shares this parser context. If
         // createElement returns null, nothing is stored and the earlier value remains.
         if (DESCRIPTION_QNAME.equals(child.getQName()))
         {
            MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
            if (msg != null)
            {
               description(msg);
            }
         }
         else if (TAG_CATEGORY_QNAME.equals(child.getQName()))
         {
            CategoryElement category = createElement(child, new CategoryElement.Builder(getContext()));
            if (category != null)
            {
               category(category);
            }
         }
         else if (TAG_VALUE_QNAME.equals(child.getQName()))
         {
            ValueElement value = createElement(child, new ValueElement.Builder(getContext()));
            if (value != null)
            {
               value(value);
            }
         }
         else
         {
            // Unrecognized children are left to the section base builder.
            super.child(child);
         }

         return this;
      }

      @Override
      public TagBasedPlacementGroupSectionElement build()
         throws OvfException
      {
         // Sets the section's tag name, then checks name and id with checkRequiredAttribute; the
         // category and value builders use checkRequiredAttributeNonEmpty instead.
         tagName(TagBasedPlacementGroupSectionElement.SECTION_QNAME);
         checkRequiredAttribute(ATTR_NAME_QNAME.getLocalPart(), _name);
         checkRequiredAttribute(ATTR_ID_QNAME.getLocalPart(), _id);
         return new TagBasedPlacementGroupSectionElement(this);
      }

      @Override
      public TagBasedPlacementGroupSectionElement build(Element section)
         throws OvfException
      {
         // Checks that the given element carries this section's QName before the base class builds
         // from it.
         checkBuildElement(section, TagBasedPlacementGroupSectionElement.SECTION_QNAME);
         return (TagBasedPlacementGroupSectionElement) super.build(section);
      }
   }

   /**
    * Tag category reference.
    */
   public static class CategoryElement extends Element
         implements TagBasedPlacementGroupSection.Category
   {
      private static final long serialVersionUID = 1L;

      /**
       * Both fields are checked in Builder.build() with checkRequiredAttributeNonEmpty.
       */
      private final String _name;
      private final String _id;

      protected CategoryElement(Builder builder) throws OvfException
      {
         super(builder);
         _name = builder._name;
         _id = builder._id;
      }

      @Override
      public String getName()
      {
         return _name;
      }

      @Override
      public String getId()
      {
         return _id;
      }

      @Override
      public String toString()
      {
         // Gives for example CategoryElement[name=Env, id=c1]; a null field prints as "null",
         // because StringBuilder appends null that way.
         return new StringBuilder("CategoryElement[").append("name=").append(_name).append(", id=").append(_id)
               .append("]").toString();
      }

      @Override
      protected Element anonymize(Element.Builder builder)
         throws OvfException
      {
         // Reuses the outer class's namespace-qualified name and id QNames, so the reference is
         // written the same way the section's own attributes are.
         builder.attribute(ATTR_NAME_QNAME, _name);
         builder.attribute(ATTR_ID_QNAME, _id);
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

      public static class Builder extends Element.Builder
      {
         private String _name;
         private String _id;

         public Builder(OvfParserContext ctx)
         {
            super(ctx);
         }

         @Override
         protected void seqSchema()
         {
            // Declares no child sequence, because the reference carries only attributes.
            seqNone();
         }

         public Builder name(String name)
         {
            _name = name;
            return this;
         }

         public Builder id(String id)
         {
            _id = id;
            return this;
         }

         @Override
         public Builder attribute(QName name, String value)
         {
            // name and id go to their setters; any other attribute is left to the base Element
            // builder.
            if (ATTR_NAME_QNAME.equals(name))
            {
               name(value);
            }
            else if (ATTR_ID_QNAME.equals(name))
            {
               id(value);
            }
            else
            {
               super.attribute(name, value);
            }
            return this;
         }

         @Override
         public CategoryElement build()
            throws OvfException
         {
            // Tags the element TagCategory and checks both attributes before construction.
            tagName(TAG_CATEGORY_QNAME);
            checkRequiredAttributeNonEmpty(ATTR_NAME_QNAME.getLocalPart(), _name);
            checkRequiredAttributeNonEmpty(ATTR_ID_QNAME.getLocalPart(), _id);
            return new CategoryElement(this);
         }

         @Override
         public CategoryElement build(Element element)
            throws OvfException
         {
            // Rejects an element whose QName is not TagCategory before the generic build runs.
            checkBuildElement(element, TAG_CATEGORY_QNAME);
            return (CategoryElement) super.build(element);
         }
      }
   }

   /**
    * Tag value reference.
    */
   public static class ValueElement extends Element
         implements TagBasedPlacementGroupSection.Value
   {
      private static final long serialVersionUID = 1L;

      /**
       * Mirrors CategoryElement, but for the TagValue child.
       */
      private final String _name;
      private final String _id;

      protected ValueElement(Builder builder) throws OvfException
      {
         super(builder);
         _name = builder._name;
         _id = builder._id;
      }

      @Override
      public String getName()
      {
         return _name;
      }

      @Override
      public String getId()
      {
         return _id;
      }

      @Override
      public String toString()
      {
         // Renders for example ValueElement[name=Prod, id=v1], in the same format as
         // CategoryElement.
         return new StringBuilder("ValueElement[").append("name=").append(_name).append(", id=").append(_id)
               .append("]").toString();
      }

      @Override
      protected Element anonymize(Element.Builder builder)
         throws OvfException
      {
         // Writes the same two qualified attributes as CategoryElement.anonymize.
         builder.attribute(ATTR_NAME_QNAME, _name);
         builder.attribute(ATTR_ID_QNAME, _id);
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

      public static class Builder extends Element.Builder
      {
         private String _name;
         private String _id;

         public Builder(OvfParserContext ctx)
         {
            super(ctx);
         }

         @Override
         protected void seqSchema()
         {
            seqNone();
         }

         public Builder name(String name)
         {
            _name = name;
            return this;
         }

         public Builder id(String id)
         {
            _id = id;
            return this;
         }

         @Override
         public Builder attribute(QName name, String value)
         {
            if (ATTR_NAME_QNAME.equals(name))
            {
               name(value);
            }
            else if (ATTR_ID_QNAME.equals(name))
            {
               id(value);
            }
            else
            {
               super.attribute(name, value);
            }
            return this;
         }

         @Override
         public ValueElement build()
            throws OvfException
         {
            // Tags the element TagValue and applies the same non-empty checks to name and id.
            tagName(TAG_VALUE_QNAME);
            checkRequiredAttributeNonEmpty(ATTR_NAME_QNAME.getLocalPart(), _name);
            checkRequiredAttributeNonEmpty(ATTR_ID_QNAME.getLocalPart(), _id);
            return new ValueElement(this);
         }

         @Override
         public ValueElement build(Element element)
            throws OvfException
         {
            checkBuildElement(element, TAG_VALUE_QNAME);
            return (ValueElement) super.build(element);
         }
      }
   }
}
