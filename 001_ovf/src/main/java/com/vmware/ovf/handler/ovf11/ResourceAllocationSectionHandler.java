/*
 * Handles the resource allocation section. It supplies the section builder, declares at most one
 * such section per virtual system collection, and validates each section found in the envelope.
 * Validation checks each section against the envelope's deployment option section in three ways.
 * Every configuration an item names must exist there. Items that share an instance ID must share a
 * resource type. Every configuration known to the envelope must resolve through RasdParser, and
 * any issues from a failed resolution are added to the result.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Constants;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.handler.rasd.RasdParser;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.SectionElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceAllocationSectionHandler extends AbstractSectionHandler {
   public ResourceAllocationSectionHandler() {
      super(Ovf.Ovf1.RESOURCE_ALLOCATION_SECTION);
   }

   public OvfSectionHandler.Restriction getRestrictionVsc() {
      return OvfSectionHandler.Restriction.ZERO_OR_ONE;
   }

   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new ResourceAllocationSectionElement.Builder(ctx);
   }

   public void validate(EnvelopeElement envelope, OvfParserContext ctx, OvfResult<?> result) {
      // When this is null, every configuration named by any item is reported as not found in
      // DeploymentOptionSection.
      DeploymentOptionSectionElement deploymentOptionSection = EnvelopeUtils.getSection(envelope, DeploymentOptionSectionElement.class);
      List<ResourceAllocationSectionElement> sections = EnvelopeUtils.getSections(envelope, ResourceAllocationSectionElement.class, true);
      for (ResourceAllocationSectionElement section : sections) {
         this.validateConfigurations(section, deploymentOptionSection, result);
      }

   }

   private void validateConfigurations(ResourceAllocationSectionElement section, DeploymentOptionSectionElement deploymentOptionSection, OvfResult<?> result) {
      // Maps each instance ID to the resource type of the first item seen with it. For example,
      // items (instance 1, type 3) then (instance 1, type 4) record 3 for instance 1, and the
      // second item gets a RESOURCE_TYPE_MISMATCH error.
      Map<String, String> instanceMap = new HashMap<>();
      for (ItemElement item : section.getItems()) {
         for (String configuration : item.getConfigurations()) {
            // Each configuration attribute value on an item is checked one by one, so an item
            // naming two unknown configurations produces two errors.
            if (deploymentOptionSection == null || !deploymentOptionSection.hasConfiguration(configuration)) {
               result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN, configuration, "configuration", "DeploymentOptionSection"));
            }
         }

         String instanceId = item.getElementValue(Constants.RASD_INSTANCE_ID);
         String resourceType = item.getElementValue(Constants.RASD_RESOURCE_TYPE);
         if (!instanceMap.containsKey(instanceId)) {
            instanceMap.put(instanceId, resourceType);
         } else if (!resourceType.equals(instanceMap.get(instanceId))) {
            result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.RESOURCE_TYPE_MISMATCH));
         }
      }

      // Every configuration is resolved against the same item list. A failure is caught per
      // configuration, so one bad configuration does not stop the others from being checked, and
      // each exception's issues are added to the result.
      RasdParser rasdParser = new RasdParser(section.getItems());
      Collection<String> configurations = EnvelopeUtils.getConfigurations(deploymentOptionSection);
      for (String configuration : configurations) {
         try {
            rasdParser.getConfiguration(configuration);
         } catch (OvfException e) {
            result.addErrors(e.getIssues());
         }
      }

   }
}
