/*
 * Models an OVF deployment-option section and the configurations inside it, built from parsed XML
 * through nested builders. The section builder's child() sends each OVF Configuration element
 * through a ConfigurationElement.Builder and collects the results in document order. Its build()
 * then records duplicate IDs and repeated defaults as errors, and picks the first configuration as
 * default when none is marked. The constructors throw OvfException when a required part is
 * missing: an empty configuration list, or a configuration without Label or Description.
 * anonymize() rebuilds each configuration with its ID and default flag kept.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public class DeploymentOptionSectionElement
      extends SectionElement
      implements DeploymentOptionSection
{
   private static final long serialVersionUID = 1L;
   
   private final List<ConfigurationElement> _configurations;
   private final String _defaultConfigurationId;
   
   // ===============================
   // ==== Constructor & builder ====
   // ===============================
   
   protected DeploymentOptionSectionElement(Builder builder)
         throws OvfException
   {
      super(builder);
      // The build() checks are skipped when the list is empty, so a section with no Configuration
      // child fails here instead, with a required-element issue.
      if (builder._configurations.isEmpty()) {
         OvfIssue issue = OvfIssue.createRequiredElementIssue(
            builder.getLocation(),
            "Configuration");
         throw new OvfException(issue);
      }
      
      _defaultConfigurationId = builder._defaultConfigurationId;
      // The builder's list is assigned directly, so the element and its builder refer to the same
      // list object.
      _configurations = builder._configurations;
   }
   
   @Override
   public List<ConfigurationElement> getConfigurations() {
      return _configurations;
   }

   @Override
   public String getDefaultConfigurationId() {
      return _defaultConfigurationId;
   }
   
   @Override
   public boolean hasConfiguration(String id) {
      // Scans in list order and returns true on the first configuration whose ID equals the
      // argument; returns false when nothing matches.
      for (ConfigurationElement configuration: _configurations) {
         if (configuration.getId().equals(id)) {
            return true;
         }
      }
      return false;
   }
   
   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }
   
   @Override
   protected Element anonymize(Element.Builder builder)
         throws OvfException
   {
      // Anonymize each configuration, but not the IDs.
      for (ConfigurationElement configuration: _configurations) {
         // Each configuration produces its own anonymized element, which is appended as a child
         // before the base class completes the section.
         builder.child(configuration.anonymize());
      }
      return super.anonymize(builder);
   }
   
   // ===================
   // ==== Builders ====
   // ===================
   
   public static Builder typedBuilder() {
      // The builder has no parser context, unlike the one the handler creates during parsing.
      return new Builder(null);
   }
   public static Element.Builder builder() {
      return typedBuilder();
   }

   public static class Builder
         extends SectionElement.Builder
   {
      public Builder(OvfParserContext ctx) {
         super(ctx, "The list of deployment options");
      }
      
      @Override protected void seqSchema() {
         seqReqMany(OVF.configuration());
      }
      
      private final List<ConfigurationElement>  _configurations = new ArrayList<ConfigurationElement>();
      private String _defaultConfigurationId = null;
      
      /** Adds a configuration to the section. */ 
      public Builder configuration(ConfigurationElement configuration) {
         _configurations.add(configuration);
         return this;
      }
      
      @Override
      public DeploymentOptionSectionElement.Builder child(Element child) {
         // Only a child whose qualified name equals the OVF Configuration tag is parsed here; any
         // other child goes to the base section builder.
         if (OVF.configuration().equals(child.getQName())) {
            ConfigurationElement configuration = createElement(child, new ConfigurationElement.Builder(getContext()));
            // A null result from createElement is skipped, so the configuration list holds only
            // elements that were built.
            if (configuration != null) {
               configuration(configuration);
            }
         } else {
            super.child(child);
         }
         return this;
      }
      
      @Override
      public DeploymentOptionSectionElement build()
            throws OvfException
      {
         tagName(OVF.deploymentOptionSection());
         
         // Extra section checks.
         // TODO: Make more of these checks optional.
         if (!_configurations.isEmpty()) {
            // HashSet.add returns false for an ID already seen, so every repeat is reported. For
            // example, IDs "a", "b", "a" raise one error, on the third configuration.
            Set<String>  keys = new HashSet<String>();
            for (ConfigurationElement config: _configurations) {
               if (!keys.add(config.getId())) {
                  OvfIssue issue = OvfIssue.createDuplicateIdIssue(
                     config.getLocation(),
                     config.getId());
                  addError(issue);
               }
               // Default configuration (if any).
               if (config.isDefault()) {
                  // A second configuration marked default is reported, but the assignment below
                  // still runs, so the last marked configuration becomes the default ID.
                  if (_defaultConfigurationId != null) {
                     OvfIssue issue = OvfIssue.createInvalidAttributeValueIssue(
                        config.getLocation(),
                        "default",
                        "true");
                     addError(issue);
                  }
                  _defaultConfigurationId = config.getId();
               }
            }
            // TODO: Make it configurable to require a default configuration. 
            if (_defaultConfigurationId == null) {
               // Use first configuration.
               ConfigurationElement config = _configurations.get(0);
               // With none marked, the first configuration becomes the default. For example, IDs
               // "small", "large" with no default attribute give "small".
               _defaultConfigurationId = config.getId();
               // The already-built element's flag is set directly, so its isDefault() agrees with
               // the section's default ID.
               config._defaultConfiguration = true;
            }
         }

         // This constructor rejects an empty list, which is exactly the case where the checks
         // above did not run.
         return new DeploymentOptionSectionElement(this);
      }

      @Override
      public DeploymentOptionSectionElement build(Element section)
            throws OvfException
      {
          // The tag check runs before the generic build, whose result is cast to this type.
          checkBuildElement(section, OVF.deploymentOptionSection());
          return (DeploymentOptionSectionElement) super.build(section);
      }
   }
   
   // =======================
   // ==== Configuration ====
   // =======================
   
   public static class ConfigurationElement
         extends Element
         implements DeploymentOptionSection.Configuration
   {
      private static final long serialVersionUID = 1L;

      /** ID of this configuration */
      private final String _id;
      /** true if this is the default configuration */
      private boolean _defaultConfiguration;
      /** label */
      private final MsgElement _label;
      /** description */
      private final MsgElement _description;
      
      // ===============================
      // ==== Constructor & builder ====
      // ===============================

      protected ConfigurationElement(Builder builder)
            throws OvfException
      {
         super(builder);
         
         // Label and Description are mandatory and throw at once, while ID problems found in
         // build() are only recorded as errors.
         if (builder._label == null) {
            OvfIssue issue = OvfIssue.createRequiredElementIssue(
               builder.getLocation(),
               "Label");
            throw new OvfException(issue);
         }
         if (builder._description == null) {
            OvfIssue issue = OvfIssue.createRequiredElementIssue(
               builder.getLocation(),
               "Description");
            throw new OvfException(issue);
         }

         _id = builder._id;
         // The field is not final because the section builder may later mark this configuration as
         // the default.
         _defaultConfiguration = builder._defaultConfiguration;
         _label = builder._label;
         _description = builder._description;
      }

      @Override
      public String getId() {
         return _id;
      }
      
      @Override
      public boolean isDefault() {
         return _defaultConfiguration;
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
      protected Element anonymize(Element.Builder builder)
            throws OvfException
      {
         Ovf OVF = Ovf.getContext();
         
         // The ID is written unchanged. The default attribute is written only when true, so a
         // false flag is omitted from the output.
         builder.attribute(OVF.idAttr(), _id); // TODO: Anonymize
         if (this.isDefault()) {
            builder.attribute(OVF.defaultAttr(), "true");
         }
         // Label and description are anonymized through their own elements and added as children.
         builder.child(_label.anonymize());
         builder.child(_description.anonymize());
         return super.anonymize(builder);
      }

      // ===================
      // ==== Builders ====
      // ===================
      
      public static Builder typedBuilder() {
         return new Builder(null);
      }
      public static Element.Builder builder() {
         return typedBuilder();
      }

      public static class Builder
            extends Element.Builder
      {
         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         private String _id;
         /**
          * Stays false when the element has no default attribute, so only an explicit true marks a
          * configuration as default.
          */
         private boolean _defaultConfiguration = false;
         private MsgElement _label;
         private MsgElement _description;

         @Override protected void seqSchema() {
            seqReq(OVF.label());
            seqReq(OVF.description());
         }

         public Builder id(String id) {
            _id = id;
            return this;
         }
         
         public Builder defaultConfiguration(boolean defaultConfiguration) {
            _defaultConfiguration = defaultConfiguration;
            return this;
         }

         public Builder label(MsgElement label) {
            // With schema checking on, a second Label is reported, but it still replaces the
            // earlier one, so the last Label wins.
            if (_checkSchema && _label != null) {
               addError(OvfIssue.createMultipleElementIssue(
                     label.getLocation(), "Label"));
            }
            _label = label;
            return this;
         }

         public Builder label(String label) {
            MsgElement msg = createMsgElement(OVF.label(), label);
            // The text is wrapped in an OVF Label message element. If createMsgElement returns
            // null, the current label is left unchanged.
            if (msg != null) {
               label(msg);
            }
            return this;
         }
         
         public Builder description(MsgElement description) {
            // With schema checking on, a repeated Description is reported, and the last one
            // replaces the earlier one, as with Label.
            if (_checkSchema && _description != null) {
               addError(OvfIssue.createMultipleElementIssue(
                     description.getLocation(), "Description"));
            }
            _description = description;
            return this;
         }

         public Builder description(String description) {
            // The text is wrapped in an OVF Description element; a null result leaves the
            // description unchanged.
            MsgElement msg = createMsgElement(OVF.description(), description);
            if (msg != null) {
               description(msg);
            }
            return this;
         }
         
         @Override
         public Builder attribute(QName name, String value) {
            // Attributes outside the OVF namespace go to the base builder. OVF id and default are
            // matched by local name and stored; other OVF attributes also fall through.
            if (!OVF.contains(name)) {
               super.attribute(name, value);
            } else {
               if ("id".equals(name.getLocalPart())) {
                  this.id(value);
               } else if ("default".equals(name.getLocalPart())) {
                  // The default attribute's text goes through booleanAttrValue before the flag is
                  // stored.
                  this.defaultConfiguration(this.booleanAttrValue(name, value));
               } else {
                  super.attribute(name, value);
               }
            }
            return this;
         }

         @Override
         public ConfigurationElement.Builder child(Element child)
         {
            QName name = child.getQName();
            // Children follow the same routing. OVF Label and Description are each built as a
            // MsgElement, and any other child is passed to the base builder.
            if (!OVF.contains(name)) {
               super.child(child);
            } else {
               if ("Label".equals(name.getLocalPart())) {
                  MsgElement msg = createElement(child, new MsgElement.Builder(this.getContext()));
                  if (msg != null) {
                     label(msg);
                  }
               }
               else if ("Description".equals(name.getLocalPart())) {
                  MsgElement msg = createElement(child, new MsgElement.Builder(this.getContext()));
                  if (msg != null) {
                     description(msg);
                  }
               }
               else {
                  super.child(child);
               }
            }
            return this;
         }

         @Override
         public ConfigurationElement build()
               throws OvfException
         {
            tagName(OVF.configuration());
            
            // ID
            if (_id == null) {
               // A missing id and an empty id are both recorded as errors, and construction still
               // continues, leaving _id null or empty.
               addError(OvfIssue.createRequiredAttributeIssue(getLocation(), "id"));
            } else if (_id.isEmpty()) {
               OvfIssue issue = new OvfIssue(
                  getLocation(),
                  OvfError.VALUE_ILLEGAL,
                  OvfMessage.ATTRIBUTE_VALUE_EMPTY, "id");
               addError(issue);
            }
            
            // The constructor can still throw if Label or Description was never supplied.
            return new ConfigurationElement(this);
         }

         @Override
         public ConfigurationElement build(Element element)
               throws OvfException
         {
             // The element must carry the OVF Configuration tag before the generic build, whose
             // result is cast to this type.
             checkBuildElement(element, OVF.configuration());
             return (ConfigurationElement) super.build(element);
         }
      }
   } // ConfigurationElement
}
