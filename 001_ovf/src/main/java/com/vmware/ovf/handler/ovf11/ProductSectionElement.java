/*
 * Models an OVF ProductSection as immutable element objects, with nested Category, Icon, Property
 * and Value elements, each produced by its own Builder. A parser or caller feeds attributes and
 * child elements into a Builder, which sends each one to a typed setter by its qualified name,
 * reports malformed or repeated input through addError and then still stores the value. build()
 * fixes the tag name, checks required attributes and copies the builder state into final fields;
 * build(Element) first checks that the source element carries the expected tag. Category elements
 * are not kept as children: the section builder remembers the latest one and stamps it onto each
 * Property added after it, and anonymize re-inserts a Category element wherever that stamped
 * category changes.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.properties.OvfType;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

/**
 * Immutable result of ProductSectionElement.Builder; every field is copied from the builder in the
 * constructor, and the collections are wrapped as unmodifiable copies.
 */
public class ProductSectionElement extends SectionElement
   implements ProductSection {
   private static final long serialVersionUID = 1L;

// ------------------------------------------------------------------------------------------------
// Public ProductSection interface

   @Override
   public String getClassName() {
      return _className;
   }

   @Override
   public String getInstance() {
      return _instance;
   }

   @Override
   public MsgElement getProduct() {
      return _product;
   }

   @Override
   public MsgElement getVendor() {
      return _vendor;
   }

   @Override
   public Element getVersion() {
      return _version;
   }

   @Override
   public Element getFullVersion() {
      return _fullVersion;
   }

   @Override
   public Element getVendorUrl() {
      return _vendorUrl;
   }

   @Override
   public Element getProductUrl() {
      return _productUrl;
   }

   @Override
   public Element getAppUrl() {
      return _appUrl;
   }

   @Override
   public Collection<? extends IconElement> getIcons() {
      // Icons come back in the order they were added, inside an unmodifiable collection.
      return _icons;
   }

   @Override
   public Collection<? extends PropertyElement> getProperties() {
      // Properties come back in the order their keys were first added; a later property with the
      // same key replaces the earlier object but keeps its position.
      return _properties;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      // Writes one line holding the indent and toString(); nested elements are not dumped
      // separately.
      sb.append(indent).append(toString()).append("\n");
   }

// ------------------------------------------------------------------------------------------------
// Protected methods

   @Override
   protected Element anonymize(Element.Builder builder)
      throws OvfException {
      // Rebuilds the section into the given builder in a fixed order: the class and instance
      // attributes, then the Product, Vendor, Version, FullVersion, ProductUrl, VendorUrl and
      // AppUrl children, then the icons, then the properties with their categories.
      Ovf OVF = Ovf.getContext();

      // The builder starts these two values as "", so an empty string means the attribute was
      // never set and is left out.
      if (!_className.isEmpty()) {
         builder.attribute(OVF.classAttr(), _className);
      }
      if (!_instance.isEmpty()) {
         builder.attribute(OVF.instanceAttr(), _instance);
      }
      if (_product != null) {
         builder.child(_product.anonymize());
      }
      if (_vendor != null) {
         builder.child(_vendor.anonymize());
      }
      if (_version != null) {
         builder.child(_version.anonymize());
      }
      if (_fullVersion != null) {
         builder.child(_fullVersion.anonymize());
      }
      if (_productUrl != null) {
         builder.child(_productUrl.anonymize());
      }
      if (_vendorUrl != null) {
         builder.child(_vendorUrl.anonymize());
      }
      if (_appUrl != null) {
         builder.child(_appUrl.anonymize());
      }
      for (IconElement icon : _icons) {
         builder.child(icon.anonymize());
      }

      // Categories are compared by identity between neighbouring properties. For properties A(X),
      // B(X), C(none), D(Y) the output is X, A, B, C, Y, D. If D had category X instead, X would
      // be emitted a second time before D.
      CategoryElement currentCategory = null;
      for (PropertyElement property : _properties) {
         if (property.getCategory() != currentCategory) {
            currentCategory = property.getCategory();
            if (currentCategory != null) {
               builder.child(currentCategory.anonymize());
            }
         }
         builder.child(property.anonymize());
      }

      // The filled builder is passed to SectionElement.anonymize, and its result is returned.
      return super.anonymize(builder);
   }

// ------------------------------------------------------------------------------------------------
// Static factory methods

   public static Builder newBuilder() {
      // Creates a builder with a null parser context, for building a section in code rather than
      // from parsed input.
      return new Builder(null);
   }

   /**
    * Returns the same builder typed as Element.Builder, for callers that work with elements
    * generically.
    */
   public static Element.Builder builder() {
      return newBuilder();
   }

// ------------------------------------------------------------------------------------------------
// Static declarations

   public static final QName ATTR_VMW_QUALIFIERS_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "qualifiers");

   /**
    * Attribute in the VMware OVF namespace that marks a Category as optional in a user interface;
    * the qualifiers name above is read by the property builder for the VMware-specific qualifiers.
    */
   public static final QName ATTR_VMW_UIOPTIONAL_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "uioptional");

// ------------------------------------------------------------------------------------------------
// ProductElement data declarations

   private final String _className;
   private final String _instance;
   private final MsgElement _product;
   private final MsgElement _vendor;
   private final Element _version;
   private final Element _fullVersion;
   private final Element _productUrl;
   private final Element _vendorUrl;
   private final Element _appUrl;
   /**
    * Holds an unmodifiable copy of the builder's icon list, so later changes to the builder do not
    * show through.
    */
   private final Collection<IconElement> _icons;
   private final Collection<PropertyElement> _properties;

// ------------------------------------------------------------------------------------------------
// ProductElement constructors final variable initialization

   protected ProductSectionElement (Builder builder)
     throws OvfException {
      // The superclass copies its own state first; the fields below are then taken from the same
      // builder.
      super(builder);

      // Initialize all final variables
      _className = builder._className;
      _instance = builder._instance;
      _product = builder._product;
      _vendor = builder._vendor;
      _version = builder._version;
      _fullVersion = builder._fullVersion;
      _productUrl = builder._productUrl;
      _vendorUrl = builder._vendorUrl;
      _appUrl = builder._appUrl;
      // The copy into a new LinkedList comes before wrapping, so this element does not share the
      // builder's list.
      _icons = Collections.unmodifiableCollection(
         new LinkedList<>(builder._icons));
      // The values come from the builder's LinkedHashMap, so properties keep the order of first
      // insertion by key.
      _properties = Collections.unmodifiableCollection(
         new LinkedList<>(builder._properties.values()));
   }

// ------------------------------------------------------------------------------------------------
// Category element implementation
   public static class CategoryElement
      extends MsgElement
   implements Category {
      /**
       * A localised message element for an OVF Category heading that can also carry the VMware
       * uioptional flag.
       */
      private static final long serialVersionUID = 1L;

      @Override
      public boolean isUiOptional() {
         return _uiOptional;
      }

      protected CategoryElement(Builder builder) throws OvfException {
         super(builder);
         _uiOptional = builder._uiOptional;
      }

      @Override
      protected Element anonymize(Element.Builder builder)
         throws OvfException {

         // Only a true flag is written, because false is the default when the attribute is absent.
         if (_uiOptional) {
            builder.attribute(ATTR_VMW_UIOPTIONAL_QNAME, "true");
         }
         return super.anonymize(builder);
      }

      public static Builder newBuilder() {
         return new Builder(null);
      }

      public static MsgElement.Builder builder() {
         return newBuilder();
      }

      public static class Builder extends MsgElement.Builder {
         /**
          * Defaults to false when the uioptional attribute does not appear.
          */
         private boolean _uiOptional = false;

         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         public Builder uiOptional(boolean uiOptional) {
            _uiOptional = uiOptional;
            return this;
         }

         @Override
         public Builder attribute(QName name, String value) {
            // The uioptional attribute is taken out of the generic attribute path and parsed as a
            // boolean; every other attribute goes to MsgElement.Builder.
            if (ATTR_VMW_UIOPTIONAL_QNAME.equals(name)) {
               uiOptional(booleanAttrValue(name, value));
            } else {
               super.attribute(name, value);
            }
            return this;
         }

         @Override
         public CategoryElement build() throws OvfException {
            // Forces the OVF Category tag name before constructing, whatever tag the builder held.
            tagName(OVF.category());
            return new CategoryElement(this);
         }

         @Override
         public CategoryElement build(Element element)
            throws OvfException {
            // Checks that the source element is an OVF Category before delegating, so the cast of
            // the superclass result matches the tag.
            checkBuildElement(element, OVF.category());
            return (CategoryElement) super.build(element);
         }
      }

      private final boolean _uiOptional;
   }

// ------------------------------------------------------------------------------------------------
// Icon element implementation
   public static class IconElement
      extends Element 
   implements Icon {
      private static final long serialVersionUID = 1L;

      /**
       * Describes an Icon reference: optional height, width and MIME type, plus the fileRef that
       * build() requires.
       */
      @Override
      public int getHeight() {
         return _height;
      }

      @Override
      public int getWidth() {
         return _width;
      }

      @Override
      public String getMimeType() {
         return _mimeType;
      }

      @Override
      public String getFileRef() {
         return _fileRef;
      }

      protected IconElement(Builder builder) throws OvfException {
         super(builder);
         _height = builder._height;
         _width = builder._width;
         _mimeType = builder._mimeType;
         _fileRef = builder._fileRef;
      }

      @Override
      protected Element anonymize(Element.Builder builder)
         throws OvfException {
         Ovf OVF = Ovf.getContext();

         // Zero is treated as "not set" and left out. Because the builder turns negative sizes
         // into 0, a negative input also ends up with no attribute here.
         if (_height > 0) {
            builder.attribute(OVF.heightAttr(), Integer.toString(_height));
         }
         if (_width > 0) {
            builder.attribute(OVF.widthAttr(), Integer.toString(_width));
         }
         if (_mimeType != null) {
            builder.attribute(OVF.mimeTypeAttr(), _mimeType);
         }
         // fileRef is always written, since build() checks it as a required attribute.
         builder.attribute(OVF.fileRefAttr(), _fileRef);

         return super.anonymize(builder);
      }

      // -------------------------------------------------------------------------------------------
      // Element Builder

      public static Builder newBuilder() {
         return new Builder(null);
      }

      public static Element.Builder builder() {
         return newBuilder();
      }

      public static class Builder extends Element.Builder {
         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         public Builder height(int height) {
            // A negative height is reported and then clamped to 0 rather than rejected. For
            // example, height -16 records an error and stores 0.
            if (height < 0) {
               addNegativeAttributeValueError("height", height);
               height = 0;
            }
            _height = height;
            return this;
         }

         public Builder width(int width) {
            if (width < 0) {
               addNegativeAttributeValueError("width", width);
               width = 0;
            }
            _width = width;
            return this;
         }

         public Builder mimeType(String mimeType) {
            _mimeType = mimeType;
            return this;
         }

         public Builder fileRef(String fileRef) {
            _fileRef = fileRef;
            return this;
         }

         @Override
         public Builder attribute(QName name, String value) {
            // Attributes outside the OVF namespace go straight to the base builder; OVF attributes
            // are routed by local name, and unknown OVF names fall back to the base builder too.
            if (!OVF.contains(name)) {
               super.attribute(name, value);
            } else {
               switch (name.getLocalPart()) {
                  // intAttrValue converts the text before it reaches the range check in height()
                  // and width().
                  case "height":                height(intAttrValue(name, value)); break;
                  case "width":                 width(intAttrValue(name, value)); break;
                  case "mimeType":              mimeType(value); break;
                  case "fileRef":               fileRef(value); break;
                  default:                      super.attribute(name, value); break;
               }
            }
            return this;
         }

         @Override
         public Builder child(Element child) {
            // An Icon takes no child elements: each child is reported as ELEMENT_ILLEGAL and
            // dropped, and the base child handling is not called.
            OvfIssue issue = new OvfIssue(child.getLocation(), OvfError.ELEMENT_ILLEGAL,
                                          OvfMessage.ELEMENT_NOT_ALLOWED, child.getQName().getLocalPart());
            addError(issue);
            return this;
         }

         @Override
         public IconElement build() throws OvfException {
            tagName(OVF.icon());
            // A missing fileRef is reported here before the element is constructed.
            checkRequiredAttribute("fileRef", _fileRef);
            return new IconElement(this);
         }

         @Override
         public IconElement build(Element element)
            throws OvfException {
            checkBuildElement(element, OVF.icon());
            return (IconElement) super.build(element);
         }

         private int _height;
         private int _width;
         private String _mimeType;
         private String _fileRef;
      }

      private final int _height;
      private final int _width;
      private final String _mimeType;
      private final String _fileRef;
   }

// ------------------------------------------------------------------------------------------------
// PropertyElement element implementation
   public static class PropertyElement
      extends Element
   implements Property {
      private static final long serialVersionUID = 1L;
// ------------------------------------------------------------------------------------------------
// Public Property interface

// Value implementation
      public static class ValueElement
         extends Element
      implements Value {
         /**
          * One Value element of a Property, giving the value to use under a named deployment
          * configuration; an empty configuration means the default value.
          */
         private static final long serialVersionUID = 1L;

         @Override
         public String getValue() {
            return _value;
         }

         @Override
         public String getConfiguration() {
            return _configuration;
         }

         protected ValueElement(Builder builder) throws OvfException {
            super(builder);
            _value = builder._value;
            _configuration = builder._configuration;
         }

         @Override
         protected Element anonymize(Element.Builder builder)
            throws OvfException {
            Ovf OVF = Ovf.getContext();

            // value is always written because build() requires it.
            builder.attribute(OVF.valueAttr(), _value);
            // An empty configuration marks the default value, so no configuration attribute is
            // written for it.
            if (!_configuration.isEmpty()) {
               builder.attribute(OVF.configurationAttr(), _configuration);
            }

            return super.anonymize(builder);
         }

         // ----------------------------------------------------------------------------------------
         // Value Builder

         public static Builder newBuilder() {
            return new Builder(null);
         }

         public static Element.Builder builder() {
            return newBuilder();
         }

         public static class Builder extends Element.Builder {
            public Builder(OvfParserContext ctx) {
               super(ctx);
            }

            public Builder configuration(String configuration) {
               // A null configuration is reported and stored as "". The value is then treated as
               // the default, which can clash with a real default value in
               // PropertyElement.Builder.value.
               if (configuration == null) {
                  addInvalidAttributeValueError("configuration", "null");
                  configuration = "";
               }
               _configuration = configuration;
               return this;

            }

            public Builder value(String value) {
               _value = value;
               return this;
            }

            @Override
            public Builder attribute(QName name, String value) {
               // Matches attributes by full qualified name, not by local part, so an attribute
               // with the same local name in another namespace goes to the base builder.
               if (OVF.configurationAttr().equals(name)) {
                  configuration(value);
               } else if (OVF.valueAttr().equals(name)) {
                  value(value);
               } else {
                  super.attribute(name, value);
               }
               return this;
            }

            @Override
            public ValueElement build() throws OvfException {
               tagName(OVF.value());
               // The value attribute is mandatory; the configuration is not, and defaults to "".
               checkRequiredAttribute("value", _value);
               return new ValueElement(this);
            }

            @Override
            public ValueElement build(Element element)
               throws OvfException {
               checkBuildElement(element, OVF.value());
               return (ValueElement) super.build(element);
            }

            /**
             * Starts as "" so that a Value without a configuration attribute becomes the default
             * entry.
             */
            private String _configuration = "";
            private String _value;

         }

         private final String _configuration;
         private final String _value;
      }

// ---- End of Value implementation

      @Override
      public CategoryElement getCategory() {
         return _category;
      }

      @Override
      public MsgElement getLabel() {
         return _label;
      }

      @Override
      public MsgElement getDescription() {
         return _description;
      }

      @Override
      public Map<String, ? extends ValueElement> getValues() {
         // The map is keyed by configuration name, with "" for the default value, and cannot be
         // modified.
         return _values;
      }

      @Override
      public String getKey() {
         return _key;
      }

      @Override
      public boolean isPassword() {
         return _password;
      }

      @Override
      public String getQualifiers() {
         return _qualifiers;
      }

      @Override
      public String getVmwQualifiers() {
         return _vmwQualifiers;
      }

      @Override
      public String getType() {
         return _type;
      }

      @Override
      public boolean isUserConfigurable() {
         return _userConfigurable;
      }

      @Override
      public Collection<String> getConfigurations() {
         return _configurations;
      }

      @Override
      public String getDefaultValue() {
         return _defaultValue;
      }

      @Override
      public OvfType<?> getOvfType() {
         return _ovfType;
      }

// ------------------------------------------------------------------------------------------------
// Protected methods

      protected PropertyElement(Builder builder) throws OvfException {
         super(builder);

         _key = builder._key;
         _defaultValue = builder._defaultValue;
         _password = builder._password;
         _qualifiers = builder._qualifiers;
         _vmwQualifiers = builder._vmwQualifiers;
         _type = builder._type;
         _userConfigurable = builder._userConfigurable;
         // Configurations are copied into an ArrayList that keeps the builder's order and any
         // duplicates.
         _configurations = Collections.unmodifiableList(
               new ArrayList<>(builder._configurations));
         _label = builder._label;
         _description = builder._description;
         // Values are copied into a HashMap, so anonymize emits them in hash order, not document
         // order.
         _values = Collections.unmodifiableMap(
               new HashMap<>(builder._values));
      }

      @Override
      protected Element anonymize(Element.Builder builder)
         throws OvfException {
         Ovf OVF = Ovf.getContext();

         // key is always written, since build() requires it.
         builder.attribute(OVF.keyAttr(), _key);

         // The builder stores "" when no value attribute was given, so an empty default is left
         // out.
         if (!_defaultValue.isEmpty()) {
            builder.attribute(OVF.valueAttr(), _defaultValue);
         }

         if (_password) {
            builder.attribute(OVF.passwordAttr(), "true");
         }

         if (_qualifiers != null) {
            builder.attribute(OVF.qualifiersAttr(), _qualifiers);
         }

         if (_vmwQualifiers != null) {
            builder.attribute(ATTR_VMW_QUALIFIERS_QNAME, _vmwQualifiers);
         }

         // type is always written, since build() requires it as well as key.
         builder.attribute(OVF.typeAttr(), _type);

         if (_userConfigurable) {
            builder.attribute(OVF.userConfigurableAttr(), "true");
         }
         if (!_configurations.isEmpty()) {
            // The configuration names are joined with single spaces, which mirrors the split in
            // the builder: ["small", "large"] becomes "small large".
            builder.attribute(OVF.configurationAttr(), StringUtils.join(_configurations, " "));
         }

         if (_label != null) {
            builder.child(_label.anonymize());
         }
         if (_description != null) {
            builder.child(_description.anonymize());
         }
         // Each Value child is emitted after Label and Description, in the map's iteration order.
         for (ValueElement value : _values.values()) {
            builder.child(value.anonymize());
         }

         return super.anonymize(builder);
      }

      /**
       * Package-private and mutable; the section builder calls it after this property is built, to
       * attach the most recent Category.
       */
      void setCategory(CategoryElement category) {
         _category = category;
      }

      /**
       * Not set by the constructor, so getOvfType() returns null until this setter runs.
       */
      void setOvfType(OvfType<?> value) {
         _ovfType = value;
      }

// ------------------------------------------------------------------------------------------------
// Static factory methods

      public static Builder newBuilder() {
         return new Builder(null);
      }

      public static Element.Builder builder() {
         return newBuilder();
      }

// ------------------------------------------------------------------------------------------------
// PropertyElement Builder

      public static class Builder extends Element.Builder {
         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         public Builder key(String key) {
            _key = key;
            return this;
         }

         public Builder defaultValue(String defaultValue) {
            // A null default is reported and stored as "", so anonymize and callers can rely on a
            // non-null string.
            if (defaultValue == null) {
               addInvalidAttributeValueError("value", "null");
               defaultValue = "";
            }
            _defaultValue = defaultValue;
            return this;
         }

         public Builder password(boolean password) {
            _password = password;
            return this;
         }

         public Builder qualifiers(String qualifiers) {
            _qualifiers = qualifiers;
            return this;
         }

         public Builder vmwQualifiers(String vmwQualifiers) {
            _vmwQualifiers = vmwQualifiers;
            return this;
         }

         public Builder type(String type) {
            _type = type;
            return this;
         }

         public Builder userConfigurable(boolean userConfigurable) {
            _userConfigurable = userConfigurable;
            return this;
         }

         public Builder configuration(String values) {
            // Splits on single spaces only. "a  b" gives "a", "", "b", and the empty name is
            // stored like any other.
            String[] configurations = values.split(" ");
            for (String configuration : configurations) {
               // A repeat is reported as a duplicate id but still appended. "a b a" stores a, b, a
               // and reports one issue.
               if (_configurations.contains(configuration)) {
                  OvfIssue issue = OvfIssue.createDuplicateIdIssue(getLocation(), configuration);
                  addError(issue);
               }
               _configurations.add(configuration);
            }
            return this;
         }

         public Builder label(MsgElement label) {
            // Repeats are reported only when schema checking is on; either way the later Label
            // replaces the earlier one.
            if (_checkSchema && _label != null) {
               OvfIssue issue = OvfIssue.createMultipleElementIssue(label.getLocation(), "Label");
               addError(issue);
            }
            _label = label;
            return this;
         }

         public Builder label(String label) {
            // createMsgElement may return null, and in that case the current label is kept.
            MsgElement msg = createMsgElement(OVF.label(), label);
            if (msg != null) {
               label(msg);
            }
            return this;
         }

         public Builder description(MsgElement description) {
            if (_checkSchema && _description != null) {
               OvfIssue issue = OvfIssue.createMultipleElementIssue(description.getLocation(), "Description");
               addError(issue);
            }
            _description = description;
            return this;
         }

         public Builder description(String description) {
            MsgElement msg = createMsgElement(OVF.description(), description);
            if (msg != null) {
               description(msg);
            }
            return this;
         }

         public Builder value(ValueElement value) {
            // The map key is the configuration, so two Values for the same configuration clash. An
            // empty one gets the default-duplicate message and a named one the named message; the
            // later Value replaces the earlier.
            if (_values.containsKey(value.getConfiguration())) {
               OvfIssue issue;
               if (value.getConfiguration().isEmpty()) {
                  issue = new OvfIssue(value.getLocation(), OvfError.VALUE_ILLEGAL,
                                       OvfMessage.CONFIGURATION_DEFAULT_DUPLICATE);
               } else {
                  issue = new OvfIssue(value.getLocation(), OvfError.VALUE_ILLEGAL,
                                       OvfMessage.CONFIGURATION_DUPLICATE, value.getConfiguration());
               }
               addError(issue);
            }
            _values.put(value.getConfiguration(), value);
            return this;
         }

         @Override
         public Builder attribute(QName name, String value) {
            // Outside the OVF namespace only the VMware qualifiers attribute is recognised; any
            // other name goes to the base builder.
            if (!OVF.contains(name)) {
               if (ATTR_VMW_QUALIFIERS_QNAME.equals(name)) {
                  vmwQualifiers(value);
               } else {
                  super.attribute(name, value);
               }
            } else {
               switch (name.getLocalPart()) {
                  case "key":                   key(value); break;
                  case "value":                 defaultValue(value); break;
                  // password and userConfigurable are parsed as booleans, while all other OVF
                  // attributes are stored as raw text.
                  case "password":              password(booleanAttrValue(name, value)); break;
                  case "qualifiers":            qualifiers(value); break;
                  case "type":                  type(value); break;
                  case "userConfigurable":      userConfigurable(booleanAttrValue(name, value)); break;
                  case "configuration":         configuration(value); break;
                  default:                      super.attribute(name, value); break;
               }
            }
            return this;
         }

         @Override
         public Builder child(Element child) {
            // Label, Description and Value children are rebuilt through sub-builders that share
            // this builder's parser context. A null result from createElement is skipped; any
            // other child goes to the base builder.
            if (OVF.label().equals(child.getQName())) {
               MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
               if (msg != null) {
                  label(msg);
               }
            } else if (OVF.description().equals(child.getQName())) {
               MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
               if (msg != null) {
                  description(msg);
               }
            } else if (OVF.value().equals(child.getQName())) {
               ValueElement valueInfo = createElement(child, new ValueElement.Builder(getContext()));
               if (valueInfo != null) {
                  value(valueInfo);
               }
            } else {
               super.child(child);
            }
            return this;
         }

         @Override
         public PropertyElement build() throws OvfException {
            tagName(OVF.property());
            // Both key and type are checked before construction; the default value is optional.
            checkRequiredAttribute("key", _key);
            checkRequiredAttribute("type", _type);
            return new PropertyElement(this);
         }

         @Override
         public PropertyElement build(Element element)
            throws OvfException {
            checkBuildElement(element, OVF.property());
            return (PropertyElement) super.build(element);
         }

         private String _key;
         /**
          * Starts as "" so the built element never holds a null default.
          */
         private String _defaultValue = "";
         private boolean _password = false;
         private String _qualifiers;
         private String _vmwQualifiers;
         private String _type;
         private boolean _userConfigurable = false;
         /**
          * A list, not a set, so order and duplicate names survive into the built element.
          */
         private final List<String> _configurations = new LinkedList<>();
         private MsgElement _label;
         private MsgElement _description;
         /**
          * Keyed by each Value's configuration, with "" for the default.
          */
         private final Map<String, ValueElement> _values = new HashMap<>();
      } // No more builder methods

// ------------------------------------------------------------------------------------------------
// PropertyElement final variable declarations

      private CategoryElement _category;
      private final MsgElement _label;
      private final MsgElement _description;
      private final String _key;
      private final String _defaultValue;
      private final boolean _password;
      private final String _qualifiers;
      private final String _vmwQualifiers;
      private final String _type;
      private final boolean _userConfigurable;
      private final Collection<String> _configurations;
      /**
       * Mutable like the category, set only through setOvfType.
       */
      private OvfType<?> _ovfType;
      private final Map<String, ValueElement> _values;
   }

// ------------------------------------------------------------------------------------------------
// ProductElement Builder

   public static class Builder extends SectionElement.Builder {
      public Builder(OvfParserContext ctx) {
         // Passes this text to SectionElement.Builder together with the context.
         super(ctx, "Information about the installed software");
      }

      public Builder  className(String className) {
         // An invalid class (null or containing whitespace) is reported, but the value is still
         // stored.
         if (className == null || containsWhitespace(className)) {
            addInvalidAttributeValueError("class", className);
         }
         _className = className;
         return this;
      }

      public Builder  instance(String instance) {
         // The same rule as for class applies: the problem is reported and the value is kept.
         if (instance == null || containsWhitespace(instance)) {
            addInvalidAttributeValueError("instance", instance);
         }
         _instance = instance;
         return this;
      }

      public Builder product(MsgElement product) {
         // A second Product is reported only under schema checking; the later one wins in both
         // cases.
         if (_checkSchema && _product != null) {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(product.getLocation(), "Product");
            addError(issue);
         }
         _product = product;
         return this;
      }

      public Builder product(String product) {
         // If createMsgElement returns null, the Product already set is left unchanged.
         MsgElement msg = createMsgElement(OVF.product(), product);
         if (msg != null) {
            product(msg);
         }
         return this;
      }

      public Builder vendor(MsgElement vendor) {
         if (_checkSchema && _vendor != null) {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(vendor.getLocation(), "Vendor");
            addError(issue);
         }
         _vendor = vendor;
         return this;
      }

      public Builder vendor(String vendor) {
         MsgElement msg = createMsgElement(OVF.vendor(), vendor);
         if (msg != null) {
            vendor(msg);
         }
         return this;
      }

      public Builder version(Element version) {
         if (_checkSchema && _version != null) {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(version.getLocation(), "Version");
            addError(issue);
         }
         _version = version;
         return this;
      }

      public Builder version(String version) {
         // Version, like FullVersion and the URLs below, is a plain value element from
         // createValueElement, not a localised message.
         Element value = createValueElement(OVF.version(), version);
         if (value != null) {
            version(value);
         }
         return this;
      }

      public Builder fullVersion(Element fullVersion) {
         if (_checkSchema && _fullVersion != null) {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(fullVersion.getLocation(), "FullVersion");
            addError(issue);
         }
         _fullVersion = fullVersion;
         return this;
      }

      public Builder fullVersion(String fullVersion) {
         Element value = createValueElement(OVF.fullVersion(), fullVersion);
         if (value != null) {
            fullVersion(value);
         }
         return this;
      }

      public Builder productUrl(Element productUrl) {
         if (_checkSchema && _productUrl != null) {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(productUrl.getLocation(), "ProductUrl");
            addError(issue);
         }
         _productUrl = productUrl;
         return this;
      }

      public Builder productUrl(String productUrl) {
         Element value = createValueElement(OVF.productUrl(), productUrl);
         if (value != null) {
            productUrl(value);
         }
         return this;
      }

      public Builder vendorUrl(Element vendorUrl) {
         if (_checkSchema && _vendorUrl != null) {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(vendorUrl.getLocation(), "VendorUrl");
            addError(issue);
         }
         _vendorUrl = vendorUrl;
         return this;
      }

      public Builder vendorUrl(String vendorUrl) {
         Element value = createValueElement(OVF.vendorUrl(), vendorUrl);
         if (value != null) {
            vendorUrl(value);
         }
         return this;
      }

      public Builder appUrl(Element appUrl) {
         if (_checkSchema && _appUrl != null) {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(appUrl.getLocation(), "AppUrl");
            addError(issue);
         }
         _appUrl = appUrl;
         return this;
      }

      public Builder appUrl(String appUrl) {
         Element value = createValueElement(OVF.appUrl(), appUrl);
         if (value != null) {
            appUrl(value);
         }
         return this;
      }

      public Builder icon(IconElement icon) {
         // Icons are appended in order, with no duplicate check.
         _icons.add(icon);
         return this;
      }

      public Builder category(CategoryElement category) {
         // The Category is not stored as a child. It only becomes the category stamped onto
         // properties added after it, so a Category with no following Property is lost from the
         // built section.
         _currentCategory = category;
         return this;
      }

      public Builder property(PropertyElement property) {
         // A duplicate key is reported. The put then replaces the earlier property in its original
         // LinkedHashMap slot, so the first one's position is kept with the second one's content.
         if (_properties.containsKey(property.getKey())) {
            OvfIssue issue = OvfIssue.createDuplicateIdIssue(property.getLocation(), property.getKey());
            addError(issue);
         }
         // The category is stamped before storing, so the property carries the latest Category
         // seen before it, or null if there was none.
         property.setCategory(_currentCategory);
         _properties.put(property.getKey(), property);
         return this;
      }

      @Override
      public Builder attribute(QName name, String value) {
         if (OVF.classAttr().equals(name)) {
            className(value);
         } else if (OVF.instanceAttr().equals(name)) {
            instance(value);
         } else {
            super.attribute(name, value);
         }
         return this;
      }

      @Override
      public Builder child(Element child) {
         QName name = child.getQName();
         // Non-OVF children, such as extension elements, go to SectionElement.Builder unchanged.
         if (! OVF.contains(name)) {
            super.child(child);
            return this;
         }

         // OVF children are routed by local name, each through a sub-builder that shares this
         // builder's parser context; a null result from createElement is skipped.
         switch (name.getLocalPart()) {
            case "Product": {
               MsgElement product = createElement(child, new MsgElement.Builder(getContext()));
               if (product != null) {
                  product(product);
               }
               break;
            }
            case "Vendor": {
               MsgElement vendor = createElement(child, new MsgElement.Builder(getContext()));
               if (vendor != null) {
                  vendor(vendor);
               }
               break;
            }
            case "Version": {
               // ValueBuilder builds a simple text-valued element; the same builder is used for
               // FullVersion and the three URL elements.
               Element version = createElement(child, new Element.ValueBuilder(getContext()));
               if (version != null) {
                  version(version);
               }
               break;
            }
            case "FullVersion": {
               Element fullVersion = createElement(child, new Element.ValueBuilder(getContext()));
               if (fullVersion != null) {
                  fullVersion(fullVersion);
               }
               break;
            }
            case "ProductUrl": {
               Element productUrl = createElement(child, new Element.ValueBuilder(getContext()));
               if (productUrl != null) {
                  productUrl(productUrl);
               }
               break;
            }
            case "VendorUrl": {
               Element vendorUrl = createElement(child, new Element.ValueBuilder(getContext()));
               if (vendorUrl != null) {
                  vendorUrl(vendorUrl);
               }
               break;
            }
            case "AppUrl": {
               Element appUrl = createElement(child, new Element.ValueBuilder(getContext()));
               if (appUrl != null) {
                  appUrl(appUrl);
               }
               break;
            }
            case "Icon": {
               IconElement iconInfo = createElement(child, new IconElement.Builder(getContext()));
               if (iconInfo != null) {
                  icon(iconInfo);
               }
               break;
            }
            // Category has to be handled in document order with the Property children, since it
            // changes which category the following properties receive.
            case "Category": {
               CategoryElement category = createElement(child, new CategoryElement.Builder(getContext()));
               if (category != null) {
                  category(category);
               }
               break;
            }
            case "Property": {
               PropertyElement propertyInfo = createElement(child, new PropertyElement.Builder(getContext()));
               if (propertyInfo != null) {
                  property(propertyInfo);
               }
               break;
            }
            // Unknown OVF children, including Info, go to the section base builder.
            default:
               super.child(child);
         }

         return this;
      }

      @Override
      public ProductSectionElement build() throws OvfException {
         // Forces the ProductSection tag name before constructing.
         tagName(OVF.productSection());
         return new ProductSectionElement(this);
      }

      @Override
      public ProductSectionElement build(Element section)
         throws OvfException {
         // Checks that the source element is a ProductSection before delegating, so the cast of
         // the superclass result is consistent.
         checkBuildElement(section, OVF.productSection());
         return (ProductSectionElement) super.build(section);
      }

      /**
       * Both start as "", which anonymize reads as "attribute absent".
       */
      private String _className = "";
      private String _instance = "";
      /**
       * Null until the first Category child arrives, so properties before it get no category.
       */
      private CategoryElement _currentCategory;
      private MsgElement _product;
      private MsgElement _vendor;
      private Element _version;
      private Element _fullVersion;
      private Element _productUrl;
      private Element _vendorUrl;
      private Element _appUrl;
      private final List<IconElement> _icons = new LinkedList<>();
      /**
       * Keyed by property key and keeps insertion order, which sets the order of getProperties()
       * and of anonymize.
       */
      private final Map<String, PropertyElement> _properties = new LinkedHashMap<>();
   }
}
