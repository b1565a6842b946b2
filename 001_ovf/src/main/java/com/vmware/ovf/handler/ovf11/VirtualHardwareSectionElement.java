/*
 * Models the OVF virtual hardware section, with its System child, its RASD items and the VMware
 * Config and ExtraConfig key/value entries, each built through a nested Builder. A parser feeds a
 * Builder attributes and child elements. attribute() and child() route each one by qualified name
 * to a typed setter, which records problems as errors on the builder rather than stopping. build()
 * sets the tag name and copies the builder's state into an instance. After that, items and
 * transports are fixed, but the two config maps can still grow through addConfig and
 * addExtraConfig. anonymize() writes the fields back out through an Element.Builder as attributes
 * and children.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.VmwConstants;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

/**
 * The default section of type "Virtual hardware requirements".
 * <p>
 * Besides the standard OVF content, the VMware specific {@code vmw:Config}
 * and {@code vmw:ExtraConfig} elements are supported here.
 */
public class VirtualHardwareSectionElement
                                   extends SectionElement
                                   implements VirtualHardwareSection {

   private static final long serialVersionUID = 1L;

   /**
    * Never null: it is the empty string when no ovf:id was given, and anonymize then leaves the
    * attribute out.
    */
   private final String _id;
   /**
    * Transport tokens in the order they were parsed, duplicates included, as split from the
    * space-separated attribute.
    */
   private final Collection<String> _transports;
   private final SystemElement _system;
   private final Collection<ItemElement> _items;
   /**
    * Keyed by Config key and kept as a plain mutable HashMap, unlike items and transports, so
    * addConfig can add entries after build. HashMap iteration means entries are returned and
    * written out in no defined order.
    */
   private final Map<String, ConfigElement> _config;
   /**
    * A separate map from _config, so the same key may appear once as Config and once as
    * ExtraConfig.
    */
   private final Map<String, ExtraConfigElement> _extraConfig;


   /**
    * Qualified names of the System children, all in the CIM VirtualSystemSettingData namespace.
    * SystemElement.Builder.child matches incoming children against them, and its issues use them
    * to name the element.
    */
   public static final QName ELEMENT_NAME_QNAME =
         new QName("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData", "ElementName");
   public static final QName INSTANCE_ID_QNAME =
         new QName("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData", "InstanceID");
   /**
    * Same local name as INSTANCE_ID_QNAME but with a lowercase d; the System builder accepts
    * either spelling as the instance id.
    */
   public static final QName OTHER_INSTANCE_ID_QNAME =
         new QName("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData", "InstanceId");
   public static final QName VS_IDENTIFIER_QNAME =
         new QName("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData", "VirtualSystemIdentifier");
   public static final QName VS_TYPE_QNAME =
         new QName("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData", "VirtualSystemType");


   /**
    * Copies each builder collection, so later calls on the builder cannot change this instance.
    */
   protected VirtualHardwareSectionElement(Builder builder) throws OvfException {
      super(builder);
      _id = builder._id;
      _transports = Collections.unmodifiableCollection(new LinkedList<String>(builder._transports));
      _system = builder._system;
      _config = new HashMap<String, ConfigElement>(builder._config);
      _extraConfig = new HashMap<String, ExtraConfigElement>(builder._extraConfig);
      _items = Collections.unmodifiableList(new ArrayList<ItemElement>(builder._items));
   }


   @Override
   public String getId() {
      return _id;
   }


   @Override
   public Collection<String> getTransports() {
      return _transports;
   }


   @Override
   public SystemElement getSystem() {
      return _system;
   }


   @Override
   public Collection<ItemElement> getItems() {
      return _items;
   }


   /**
    * A read-only view over the live map, so entries added later through addConfig appear in a view
    * already handed out.
    */
   @Override
   public Collection<ConfigElement> getConfig() {
      return Collections.unmodifiableCollection(_config.values());
   }


   @Override
   public Map<String, ConfigElement> getConfigMap() {
      return Collections.unmodifiableMap(_config);
   }


   @Override
   public Collection<ExtraConfigElement> getExtraConfig() {
      return Collections.unmodifiableCollection(_extraConfig.values());
   }


   @Override
   public Map<String, ExtraConfigElement> getExtraConfigMap() {
      return Collections.unmodifiableMap(_extraConfig);
   }



   /**
    * Adds an {@code vmw:Config} element with the given key/value pair
    *
    * @param key  section key
    * @param value  new value
    */
   public void addConfig(String key, String value) throws OvfException {
      // The element is built before the duplicate check, so its own build-time checks run even for
      // a key that is then rejected.
      ConfigElement config = (ConfigElement) ConfigElement
            .createBuilder()
            .key(key)
            .value(value)
            .required(false)
            .build();
      // A null key skips the duplicate check and is stored under the map's null key, replacing any
      // entry already there. A repeated non-null key throws and leaves the map unchanged. Example:
      // addConfig("a","1") then addConfig("a","2") throws a duplicate-key issue, and "a" still
      // maps to "1".
      if (key == null || ! _config.containsKey(key)) {
         _config.put(key, config);
      } else {
         OvfIssue issue = OvfIssue.createDuplicateKeyIssue(getLocation(), key);
         throw new OvfException(issue);
      }
   }


   /**
    * Adds an {@code vmw:ExtraConfig} element with the given key/value pair
    *
    * @param key  section key
    * @param value  new value
    */
   public void addExtraConfig(String key, String value) throws OvfException {
      ExtraConfigElement extraConfig = (ExtraConfigElement) ExtraConfigElement
            .createBuilder()
            .key(key)
            .value(value)
            .required(false)
            .build();
      // Same rules as addConfig, applied to the ExtraConfig map.
      if (key == null || ! _extraConfig.containsKey(key)) {
         _extraConfig.put(key, extraConfig);
      } else {
         OvfIssue issue = OvfIssue.createDuplicateKeyIssue(getLocation(), key);
         throw new OvfException(issue);
      }
   }


   @Override
   public void dump(StringBuilder sb, String indent) {
      // Appends only the indent, toString() and a newline; items and config entries are not dumped
      // separately.
      sb.append(indent).append(toString()).append("\n");
   }


   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      // Attribute and element names are looked up from the current Ovf context rather than fixed
      // in this class.
      Ovf OVF = Ovf.getContext();

      // The empty-string default means no id was set, so no attribute is written.
      if (!_id.isEmpty()) {
         builder.attribute(OVF.idAttr(), _id);
      }
      if (!_transports.isEmpty()) {
         // Joined with single spaces, the inverse of the split in Builder.transport. Example:
         // tokens [a, b] are written as "a b".
         builder.attribute(OVF.transportAttr(), StringUtils.join(_transports, " "));
      }
      if (_system != null) {
         builder.child(_system.anonymize());
      }
      // Children are written in this order: the System, then items in parse order, then Config and
      // ExtraConfig entries in HashMap iteration order.
      for (ItemElement item : _items) {
         builder.child(item.anonymize());
      }
      for (ConfigElement config : _config.values()) {
         builder.child(config.anonymize());
      }
      for (ExtraConfigElement extraConfig : _extraConfig.values()) {
         builder.child(extraConfig.anonymize());
      }

      // Delegates to the superclass only after this section's own attributes and children have
      // been added.
      return super.anonymize(builder);
   }


   public static Builder createBuilder() {
      return new Builder(null);
   }


   /**
    * Returns the same builder as createBuilder, typed as the generic Element.Builder.
    */
   public static Element.Builder builder() {
      return createBuilder();
   }

   /**
    * Builds a {@link VirtualHardwareSectionElement}
    */
   public static class Builder extends SectionElement.Builder {

      /**
       * Items keep the order in which child() or item() supplied them.
       */
      private final List<ItemElement> _items = 
            new LinkedList<ItemElement>();
      /**
       * Starts empty, so a section without ovf:id ends with an empty string rather than null.
       */
      private String _id = "";
      private final List<String> _transports = new ArrayList<String>();
      private SystemElement _system;
      private final Map<String, ConfigElement> _config =
            new HashMap<String, ConfigElement>();
      private final Map<String, ExtraConfigElement> _extraConfig =
            new HashMap<String, ExtraConfigElement>();


      public Builder(OvfParserContext ctx) {
         super(ctx, "Virtual hardware requirements");
      }


      public Builder id(String id) {
         // A null id is reported as an invalid value and replaced by the empty string, which keeps
         // the non-null rule that anonymize relies on.
         if (id == null) {
            addInvalidAttributeValueError("id", "null");
            id = "";
         }
         _id = id;
         return this;
      }


      @SuppressWarnings("unchecked")
      public Builder transport(String values) {
         // Get valid transport from OVF Context if provided
         Set<String> validTransports = null;
         // The valid transport set is read only when a parser context exists and supports the
         // property; otherwise any token passes this check.
         OvfParserContext ctx = getContext();
         if (ctx != null &&
             ctx.isPropertySupported(OvfParserFactory.OVF_ENV_TRANSPORTS))
         {
            // The property is cast to Set<String> without a check, which is why the method
            // suppresses unchecked warnings.
            validTransports = (Set<String>) ctx.getProperty(OvfParserFactory.OVF_ENV_TRANSPORTS);
         }
         // split on spaces and add each transport at a time
         for (String transport : values.split(" ")){
            // A repeated token is reported as a duplicate id, and the valid-set check is skipped
            // for it; either way the token is still added. Example: "a b a" reports one duplicate
            // and stores [a, b, a]. Splitting on a single space means "a  b", with two spaces,
            // yields an empty token between a and b.
            if (_transports.contains(transport)) {
               OvfIssue issue = OvfIssue.createDuplicateIdIssue(getLocation(), transport);
               addError(issue);
            } else if (validTransports != null && !validTransports.contains(transport)) {
               addInvalidAttributeValueError("transport", transport);
            }
            _transports.add(transport);
         }
         return this;
      }


      public Builder system(SystemElement system) {
         // Replaces any earlier System without reporting it, so with several System children the
         // last one wins.
         _system = system;
         return this;
      }


      public Builder item(ItemElement item) {
         // No duplicate or null check is made; every item supplied is kept.
         _items.add(item);
         return this;
      }


      /**
       * Add a vmw:Config entry
       *
       * @param config  the new Config entry
       */
      public Builder config(ConfigElement config) {
         String key = config.getKey();
         // Unlike addConfig, a duplicate is recorded on the builder rather than thrown, and the
         // first entry for a key is kept. An entry with a null key is dropped with no error.
         if (key != null && _config.containsKey(key)) {
            OvfIssue issue = OvfIssue.createDuplicateKeyIssue(getLocation(), key);
            addError(issue);
         } else if (key != null) {
            _config.put(key, config);
         }
         return this;
      }


      /**
       * Add a vmw:ExtraConfig entry
       *
       * @param extraConfig  the new ExtraConfig entry
       */
      public Builder extraConfig(ExtraConfigElement extraConfig) {
         String key = extraConfig.getKey();
         // Same rules as config(), applied to the separate ExtraConfig map.
         if (key != null && _extraConfig.containsKey(key)) {
            OvfIssue issue = OvfIssue.createDuplicateKeyIssue(getLocation(), key);
            addError(issue);
         } else if (key != null) {
            _extraConfig.put(key, extraConfig);
         }
         return this;
      }


      @Override
      public Builder attribute(QName name, String value) {
         // Only ovf:id and ovf:transport are handled here; every other attribute goes to the
         // section superclass.
         if (OVF.idAttr().equals(name)) {
            id(value);
         } else if (OVF.transportAttr().equals(name)) {
            transport(value);
         } else {
            super.attribute(name, value);
         }
         return this;
      }


      @Override
      public Builder child(Element child) {
         QName childQName = child.getQName();

         // Each recognised child is turned into a typed element by createElement, using a fresh
         // builder that shares this parser context. A null result is skipped, and children that
         // match none of the branches fall through to the superclass.
         if (OVF.system().equals(childQName)) {
            SystemElement systemInfo = (SystemElement)
                  createElement(child, new SystemElement.Builder(getContext()));
            if (systemInfo != null) {
               system(systemInfo);
            }

         } else if (OVF.item().equals(childQName)) {
            ItemElement item = (ItemElement)
                  createElement(child, new ItemElement.Builder(getContext()));
            if (item != null) {
               item(item);
            }

         } else if (VmwConstants.VMW_CONFIG.equals(childQName)) {
            ConfigElement config = (ConfigElement)
                  createElement(child, new ConfigElement.Builder(getContext()));
            if (config != null) {
               config(config);
            }

         } else if (VmwConstants.VMW_EXTRA_CONFIG.equals(childQName)) {
            ExtraConfigElement extraConfig = (ExtraConfigElement)
                  createElement(child, new ExtraConfigElement.Builder(getContext()));
            if (extraConfig != null) {
               extraConfig(extraConfig);
            }

         } else {
            super.child(child);
         }
         return this;
      }


      @Override
      public VirtualHardwareSectionElement build() throws OvfException {
         // Constructs the section without looking at errors recorded earlier on this builder.
         tagName(OVF.virtualHardwareSection());
         return new VirtualHardwareSectionElement(this);
      }


      @Override
      public VirtualHardwareSectionElement build(Element section)
                                                throws OvfException {
         // Rejects an element whose tag is not VirtualHardwareSection before handing it to the
         // superclass build.
         checkBuildElement(section, OVF.virtualHardwareSection());
         return (VirtualHardwareSectionElement) super.build(section);
      }

   }

   /**
    * The VMware specific Config element.
    */
   public static class ConfigElement extends Element
                                     implements VirtualHardwareSection.Config {

      private static final long serialVersionUID = 1L;

      private final String _key;
      private final String _value;


      protected ConfigElement(Builder builder) throws OvfException {
         super(builder);
         _key = builder._key;
         _value = builder._value;
      }


      @Override
      public String getKey() {
         return _key;
      }


      @Override
      public String getValue() {
         return _value;
      }


      @Override
      protected Element anonymize(Element.Builder builder) throws OvfException {
         // Written under the same vmw names that Builder.attribute reads, so key and value survive
         // a round trip.
         builder.attribute(VmwConstants.VMW_CONFIG_KEY, _key);
         builder.attribute(VmwConstants.VMW_CONFIG_VALUE, _value);

         return super.anonymize(builder);
      }


      public static Builder createBuilder() {
         return new Builder(null);
      }


      public static Element.Builder builder() {
         return createBuilder();
      }

      /**
       * Builds a {@link ConfigElement}
       */
      public static class Builder extends Element.Builder {

         private String _key;
         private String _value;


         public Builder(OvfParserContext ctx) {
            super(ctx);
         }


         @Override
         protected void seqSchema() {
            seqNone();
         }


         public Builder key(String key) {
            _key = key;
            return this;
         }


         public Builder value(String value) {
            _value = value;
            return this;
         }


         @Override
         public Builder attribute(QName name, String value) {
            // Config attribute values are stored as given, without trimming, unlike
            // ExtraConfigElement.Builder.attribute.
            if (VmwConstants.VMW_CONFIG_KEY.equals(name)) {
               key(value);
            } else if (VmwConstants.VMW_CONFIG_VALUE.equals(name)) {
               value(value);
            } else {
               super.attribute(name, value);
            }
            return this;
         }


         @Override
         public ConfigElement build() throws OvfException {
            tagName(VmwConstants.VMW_CONFIG);
            // The key uses the non-empty variant of the check, while the value uses the plain
            // required check, so the two attributes are held to different rules.
            checkRequiredAttributeNonEmpty(VmwConstants.VMW_CONFIG_KEY.getLocalPart(), _key);
            checkRequiredAttribute(VmwConstants.VMW_CONFIG_VALUE.getLocalPart(), _value);
            return new ConfigElement(this);
         }


         @Override
         public ConfigElement build(Element element) throws OvfException {
            checkBuildElement(element, VmwConstants.VMW_CONFIG);
            return (ConfigElement) super.build(element);
         }

      }

   }

   /**
    * The VMware specific ExtraConfig element.
    */
   public static class ExtraConfigElement extends Element
                                          implements VirtualHardwareSection.ExtraConfig {

      private static final long serialVersionUID = 1L;

      private final String _key;
      private final String _value;


      protected ExtraConfigElement(Builder builder) throws OvfException {
         super(builder);
         _key = builder._key;
         _value = builder._value;
      }


      @Override
      public String getKey() {
         return _key;
      }


      @Override
      public String getValue() {
         return _value;
      }


      @Override
      protected Element anonymize(Element.Builder builder) throws OvfException {
         // Written under the same names that ExtraConfigElement.Builder.attribute reads back.
         builder.attribute(VmwConstants.VMW_EXTRA_CONFIG_KEY, _key);
         builder.attribute(VmwConstants.VMW_EXTRA_CONFIG_VALUE, _value);

         return super.anonymize(builder);
      }


      public static Builder createBuilder() {
         return new Builder(null);
      }


      public static Element.Builder builder() {
         return createBuilder();
      }

      /**
       * Builds a {@link ExtraConfigElement}
       */
      public static class Builder extends Element.Builder {

         private String _key;
         private String _value;


         public Builder(OvfParserContext ctx) {
            super(ctx);
         }


         @Override
         protected void seqSchema() {
            seqNone();
         }


         public Builder key(String key) {
            _key = key;
            return this;
         }


         public Builder value(String value) {
            _value = value;
            return this;
         }


         @Override
         public Builder attribute(QName name, String value) {
            // Every attribute value is trimmed first, including those passed on to the superclass.
            // Example: a key of " a " is stored as "a", and a value of only spaces becomes the
            // empty string.
            if (value != null) {
               value = value.trim();
            }

            if (VmwConstants.VMW_EXTRA_CONFIG_KEY.equals(name)) {
               key(value);
            } else if (VmwConstants.VMW_EXTRA_CONFIG_VALUE.equals(name)) {
               value(value);
            } else {
               super.attribute(name, value);
            }
            return this;
         }


         @Override
         public ExtraConfigElement build() throws OvfException {
            tagName(VmwConstants.VMW_EXTRA_CONFIG);
            // Runs the same key and value checks as ConfigElement. Values set through attribute()
            // arrive trimmed, while key() and value() store theirs as given.
            checkRequiredAttributeNonEmpty(VmwConstants.VMW_EXTRA_CONFIG_KEY.getLocalPart(), _key);
            checkRequiredAttribute(VmwConstants.VMW_EXTRA_CONFIG_VALUE.getLocalPart(), _value);
            return new ExtraConfigElement(this);
         }


         @Override
         public ExtraConfigElement build(Element element) throws OvfException {
            checkBuildElement(element, VmwConstants.VMW_EXTRA_CONFIG);
            return (ExtraConfigElement) super.build(element);
         }

      }

   }

   /**
    * The System element of the section.
    */
   public static class SystemElement extends Element
                                     implements VirtualHardwareSection.System {

      private static final long serialVersionUID = 1L;

      /**
       * Only the element name is a MsgElement; the other three are plain elements created from
       * value builders.
       */
      private final Element _identifier;
      private final MsgElement _elementName;
      private final Element _instanceID;
      private final Element _systemType;


      protected SystemElement(Builder builder) throws OvfException {
         super(builder);
         _elementName = builder._elementName;
         _instanceID = builder._instanceId;
         _identifier = builder._identifier;
         _systemType = builder._systemType;
      }


      @Override
      public Element getIdentifier() {
         return _identifier;
      }


      @Override
      public MsgElement getElementName() {
         return _elementName;
      }


      @Override
      public Element getInstanceID() {
         return _instanceID;
      }


      @Override
      public Element getVirtualSystemType() {
         return _systemType;
      }


      @Override
      protected Element anonymize(Element.Builder builder) throws OvfException {
         // Children are written in the order ElementName, InstanceID, VirtualSystemIdentifier,
         // VirtualSystemType. All but InstanceID only when present.
         if (_elementName != null) {
            builder.child(_elementName.anonymize());
         }
         builder.child(_instanceID.anonymize());

         if (_identifier != null) {
            builder.child(_identifier.anonymize());
         }
         if (_systemType != null) {
            builder.child(_systemType.anonymize());
         }

         return super.anonymize(builder);
      }


      public static Builder createBuilder() {
         return new Builder(null);
      }


      public static Element.Builder builder() {
         return createBuilder();
      }

      /**
       * Builds a {@link SystemElement}
       */
      public static class Builder extends Element.Builder {

         private Element _identifier;
         private MsgElement _elementName;
         private Element _instanceId;
         private Element _systemType;


         public Builder(OvfParserContext ctx) {
            super(ctx);
         }


         public Builder identifier(Element identifier) {
            // With schema checking on, a second identifier is reported at the new element's
            // location. The new one still replaces the old, so the last value wins.
            if (_checkSchema && _identifier != null) {
               OvfIssue issue = OvfIssue.createMultipleElementIssue(
                     identifier.getLocation(), VS_IDENTIFIER_QNAME);
               addError(issue);
            }
            _identifier = identifier;
            return this;
         }


         public Builder identifier(String identifier) {
            // Wraps the text in a value element named VirtualSystemIdentifier; a null result
            // leaves the current identifier unchanged.
            Element value = createValueElement(VS_IDENTIFIER_QNAME, identifier);
            if (value != null) {
               identifier(value);
            }
            return this;
         }


         public Builder elementName(MsgElement elementName) {
            // Same rule as identifier(Element): a repeat is reported when schema checking is on,
            // and the new element replaces the old one.
            if (_checkSchema && _elementName != null) {
               OvfIssue issue = OvfIssue.createMultipleElementIssue(
                     elementName.getLocation(), ELEMENT_NAME_QNAME);
               addError(issue);
            }
            _elementName = elementName;
            return this;
         }


         public Builder elementName(String elementName) {
            // Builds a MsgElement rather than a plain value element, because ElementName is held
            // as a MsgElement.
            MsgElement msg = createMsgElement(ELEMENT_NAME_QNAME, elementName);
            if (msg != null) {
               elementName(msg);
            }
            return this;
         }


         public Builder instanceId(Element instanceId) {
            // Same report-then-replace rule as the other setters, so the last instance id seen is
            // the one kept.
            if (_checkSchema && _instanceId != null) {
               OvfIssue issue = OvfIssue.createMultipleElementIssue(
                     instanceId.getLocation(), INSTANCE_ID_QNAME);
               addError(issue);
            }
            _instanceId = instanceId;
            return this;
         }


         public Builder instanceId(String instanceId) {
            Element value = createValueElement(INSTANCE_ID_QNAME, instanceId);
            if (value != null) {
               instanceId(value);
            }
            return this;
         }


         public Builder systemType(Element systemType) {
            if (_checkSchema && _systemType != null) {
               OvfIssue issue = OvfIssue.createMultipleElementIssue(
                     systemType.getLocation(), VS_TYPE_QNAME);
               addError(issue);
            }
            _systemType = systemType;
            return this;
         }


         public Builder systemType(String systemType) {
            Element value = createValueElement(VS_TYPE_QNAME, systemType);
            if (value != null) {
               systemType(value);
            }
            return this;
         }


         @Override
         public Builder child(Element child) {

            QName childQName = child.getQName();

            // Matching is by exact qualified name in the CIM namespace; anything else is passed to
            // the superclass.
            if (VS_IDENTIFIER_QNAME.equals(childQName)) {
               Element value = createElement(child, new ValueBuilder(getContext()));
               if (value != null) {
                  identifier(value);
               }

            } else if (ELEMENT_NAME_QNAME.equals(childQName)) {
               MsgElement msg = (MsgElement)
                     createElement(child, new MsgElement.Builder(getContext()));
               if (msg != null) {
                  elementName(msg);
               }

            } else if (INSTANCE_ID_QNAME.equals(childQName)
                        || OTHER_INSTANCE_ID_QNAME.equals(childQName)) {
               // Both InstanceID and InstanceId land in the same field, so a System carrying one
               // of each is reported as a multiple-element error when schema checking is on.
               Element value = createElement(child, new ValueBuilder(getContext()));
               if (value != null) {
                  instanceId(value);
               }

            } else if (VS_TYPE_QNAME.equals(childQName)) {
               Element value = createElement(child, new ValueBuilder(getContext()));
               if (value != null) {
                  systemType(value);
               }

            } else {
               super.child(child);
            }

            return this;
         }


         @Override
         public SystemElement build() throws OvfException {
            tagName(OVF.system());
            // A missing instance id is recorded as a required-element error, but the SystemElement
            // is still constructed, with a null _instanceID.
            if (_instanceId == null) {
               addError(OvfIssue.createRequiredElementIssue(
                     getLocation(), INSTANCE_ID_QNAME));
            }
            return new SystemElement(this);
         }


         @Override
         public SystemElement build(Element element) throws OvfException {
            // Rejects an element whose tag is not System before delegating to the superclass
            // build.
            checkBuildElement(element, OVF.system());
            return (SystemElement) super.build(element);
         }
      }
   }


}
