/*
 * Checks product sections after parsing, and also registers their builder with ZERO_OR_MORE
 * restrictions. validate visits the nodes of the envelope tree and skips the envelope itself. For
 * each node's product sections it first checks that class.instance pairs and environment keys are
 * unique among them. It then checks each section's icons against the envelope's file references,
 * and each property's configurations, type, qualifiers and values. Problems are added to the
 * shared OvfResult instead of being thrown, so checking continues after the first issue.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.properties.OvfType;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductSectionHandler extends AbstractSectionHandler {
   public ProductSectionHandler() {
      super(Ovf.Ovf1.PRODUCT_SECTION);
   }
   @Override
   public Restriction getRestrictionVsc() { return Restriction.ZERO_OR_MORE; }
   @Override
   public Restriction getRestrictionVs() { return Restriction.ZERO_OR_MORE; }
   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new ProductSectionElement.Builder(ctx);
   }
   @Override
   public void validate(final EnvelopeElement envelope,
         final OvfParserContext ctx, final OvfResult<?> result) {
      NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {
         @Override
         public void visit(NodeElement ost) {
            // The envelope node is skipped. Sections are gathered per visited node, so the
            // uniqueness checks compare only the sections of one node.
            if (ost instanceof EnvelopeElement) {
               return;
            }
            List<ProductSectionElement> sections = EnvelopeUtils.getSections(
                  ost, ProductSectionElement.class, false);
            if (!sections.isEmpty()) {
               validateClassAndInstance(sections, result);
            }
            for (ProductSectionElement section : sections) {
               validateProductDataSection(section, envelope, result);
            }
         }
      };
      envelope.accept(visitor);
   }

   private void validateProductDataSection(ProductSectionElement section,
         EnvelopeElement envelope, OvfResult<?> result) {
      // Looked up once per section. When it is absent, the network name list stays empty.
      NetworkSectionElement networkSection = EnvelopeUtils.getSection(envelope,
            NetworkSectionElement.class);

      // check that all files referenced in Icon elements
      // have corresponding files in the package.
      for (ProductSectionElement.IconElement icon : section.getIcons()) {
         validateIconInfo(icon, envelope, result);
      }
      
      // check that all networks mentioned in 'Property' exist in Envelope.
      List<String> networkNames = new LinkedList<String>();
      if (networkSection != null) {
         for (NetworkSectionElement.NetworkElement network : networkSection.getNetworks()) {
            networkNames.add(network.getName());
         }
      }
      for (ProductSectionElement.PropertyElement property : section.getProperties()) {
         validatePropertyInfo(property, envelope, networkNames, result);
      }
   }

   private void validateIconInfo(ProductSectionElement.IconElement icon, EnvelopeElement envelope,
         OvfResult<?> result) {
      // An icon whose fileRef is not among the envelope references yields a VALUE_ILLEGAL error at
      // the icon's location.
      if (!envelope.getReferences().containsFile(icon.getFileRef())) {
         result.addError(new OvfIssue(icon.getLocation(), OvfError.VALUE_ILLEGAL,
               OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN, icon.getFileRef(), "fileRef",
               "References"));
      }
   }

   private void validatePropertyInfo(ProductSectionElement.PropertyElement property,
         EnvelopeElement envelope, Collection<String> networkNames, OvfResult<?> result) {

      DeploymentOptionSectionElement deploymentOptionSection =
            EnvelopeUtils.getSection(envelope, DeploymentOptionSectionElement.class);

      // 1. Check all configurations at 'Property' attribute.
      for (String configuration : property.getConfigurations()) {
         // Precedence makes this empty || (section present && contains). An empty configuration is
         // always accepted; any other name fails when the deployment option section is missing or
         // lacks it. For example, configurations "" and "large" with no deployment option section
         // give one error, for "large".
         if (configuration.isEmpty() || deploymentOptionSection != null
               && deploymentOptionSection.hasConfiguration(configuration)) {
            continue;
         }
         result.addError(new OvfIssue(property.getLocation(),
               OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN,
               configuration, "configuration", "DeploymentOptionSection"));
      }

      // 2. Check all configurations at 'Value' elements.
      for (Map.Entry<String, ? extends ProductSectionElement.PropertyElement.ValueElement> entry : property.getValues().entrySet()) {
         String configuration = entry.getKey();
         ProductSectionElement.PropertyElement.ValueElement value = entry.getValue();
         // Same rule for the value keys, but the error points at the value element's location.
         if (configuration.isEmpty() || deploymentOptionSection != null 
               && deploymentOptionSection.hasConfiguration(configuration)) {
            continue;
         }
         result.addError(new OvfIssue(value.getLocation(),
               OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN,
               configuration, "configuration", "DeploymentOptionSection"));
      }
      
      // 3. Check that 'type' is properly formed.
      String type = property.getType();
      // A password property declared as string is validated as the password type: type "string"
      // with isPassword true looks up "password".
      if (property.isPassword() && "string".equals(type)) {
         type = "password";
      }
      OvfType<?> ovfType = OvfType.getType(type);
      // An unknown type name is reported and ends this property's checks, because qualifiers and
      // values cannot be checked without a type.
      if (ovfType == null) {
         result.addError(new OvfIssue(property.getLocation(),
               OvfError.VALUE_ILLEGAL, OvfMessage.OVF_TYPE_UNKNOWN, type));
         return;
      }
      try {
         // Qualifiers are applied first because they configure the type used by the validate calls
         // that follow; the network names collected above are passed along.
         ovfType.applyQualifiers(property.getQualifiers(),
               property.getVmwQualifiers(), networkNames);
         // The default value is validated first, then each per-configuration value. The first
         // failure throws, which skips the remaining values and the type mapping.
         ovfType.validate(property.getDefaultValue(), false);
         for (ProductSectionElement.PropertyElement.ValueElement value : property.getValues().values()) {
            ovfType.validate(value.getValue(), false);
         }
         
         // 4. Map type to a VIM-compatible one if possible
         OvfType<?> compatibleOvfType = OvfType.getVimCompatibleType(ovfType);
         // When the mapping changes the type, a warning names the property key. In either case the
         // property ends up with the compatible type.
         if (!compatibleOvfType.equals(ovfType)) {
            result.addWarning(new OvfIssue(property.getLocation(),
                  OvfError.VALUE_ILLEGAL, OvfMessage.PROPERTY_VALUE_MAP_CONVERTED, property.getKey()));
         }
         property.setOvfType(compatibleOvfType);

      } catch (OvfException e) {
         // Each issue from the exception is copied with the property's location put in its place,
         // keeping cause, error, message and arguments. All of them are then added as errors.
         Collection<OvfIssue> issues = new ArrayList<OvfIssue>(e.getIssues().size());
         for (OvfIssue issue : e.getIssues()) {
            OvfIssue newIssue = new OvfIssue(
                  property.getLocation(),
                  issue.getCause(), issue.getOvfError(), issue.getOvfMessage(),
                  issue.getMessageArguments());
            issues.add(newIssue);
         }
         result.addErrors(issues);
      }
   }

   private void validateClassAndInstance(
         List<ProductSectionElement> sections, OvfResult<?> result) {
      // Both sets are local, so uniqueness is checked only within the list passed in.
      Set<String> classInstanceSet = new HashSet<String>();
      Set<String> envKeySet = new HashSet<String>();
      for (ProductSectionElement section : sections) {
         String className = section.getClassName();
         String instance = section.getInstance();
         
         // 1. Check that class.instance are unique
         String classInstanceString = className + "." + instance;
         // The dot-joined pair is the uniqueness key. Class "" and instance "" give ".", so a
         // second section with neither set reports CLASS_INSTANCE_DEFAULT_DUPLICATE.
         if (classInstanceSet.contains(classInstanceString)) {
            // The message is chosen by which parts are empty: both, class only, instance only, or
            // neither.
            if (className.isEmpty() && instance.isEmpty()) {
               result.addError(new OvfIssue(section.getLocation(),
                     OvfError.VALUE_ILLEGAL, OvfMessage.CLASS_INSTANCE_DEFAULT_DUPLICATE));
            } else if (className.isEmpty()){
               result.addError(new OvfIssue(section.getLocation(),
                     OvfError.VALUE_ILLEGAL, OvfMessage.INSTANCE_DUPLICATE, instance));
            } else if (instance.isEmpty()){
               result.addError(new OvfIssue(section.getLocation(),
                     OvfError.VALUE_ILLEGAL, OvfMessage.CLASS_DUPLICATE, className));
            } else {
               result.addError(new OvfIssue(section.getLocation(),
                     OvfError.VALUE_ILLEGAL, OvfMessage.CLASS_INSTANCE_DUPLICATE, className, instance));
            }
         } else {
            classInstanceSet.add(classInstanceString);
         }

         // 2. Check that environment keys are unique
         for (ProductSectionElement.PropertyElement property : section.getProperties()) {
            // Keys are compared across all sections in the list, so the same property key in two
            // sections collides only when their class and instance also match.
            String envKey = getEnvKey(className, property.getKey(), instance);
            if (envKeySet.contains(envKey)) {
               result.addError(new OvfIssue(property.getLocation(),
                     OvfError.VALUE_ILLEGAL, OvfMessage.ENV_KEY_NOT_UNIQUE, envKey));
            } else {
               envKeySet.add(envKey);
            }
         }
      }
   }

   /**
    * Joins the non-empty parts with dots and treats null like empty. Class "vm", key "ip" and
    * instance "1" give "vm.ip.1"; with neither class nor instance the result is just "ip".
    */
   private String getEnvKey(String className, String key, String instance) {
      String id = "";
      if (className != null && !className.isEmpty()) {
         id += className + ".";
      }
      id += key;
      if (instance != null && !instance.isEmpty()) {
         id += "." + instance;
      }
      return id;
   }
}
