/*
 * Checks the OVF 1.x VirtualHardwareSection of every virtual system in a parsed envelope and
 * records each problem as an error on an OvfResult instead of stopping at the first one. validate
 * first gathers the ids of all StorageGroupSection elements, then walks the envelope with a
 * visitor that requires at least one hardware section per VirtualSystem and distinct non-empty
 * section ids. Each section is checked item by item: declared configuration names, consistent
 * resource types per instance id, and disk, file and network references resolved against
 * DiskSection, References and NetworkSection. It then resolves every deployment configuration
 * through RasdParser and cross-checks the VMware secure boot, VBS and firmware config keys.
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
import com.vmware.ovf.VmwConstants;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.handler.rasd.RasdParser;
import com.vmware.ovf.handler.vmw.StorageGroupSectionElement;
import com.vmware.ovf.hardware.NvmType;
import com.vmware.ovf.hardware.convert.RasdToNvmType;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.VirtualSystemElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the builder for VirtualHardwareSection elements and the envelope-wide checks that run
 * on the elements it builds.
 */
public class VirtualHardwareSectionHandler extends AbstractSectionHandler {

   public VirtualHardwareSectionHandler() {
      super(Ovf.Ovf1.VIRTUAL_HARDWARE_SECTION);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVs() {
      // Each virtual system needs at least one hardware section; validateHWSections reports the
      // zero-section case explicitly.
      return OvfSectionHandler.Restriction.ONE_OR_MORE;
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new VirtualHardwareSectionElement.Builder(ctx);
   }

   @Override
   public void validate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result) {
      List<StorageGroupSectionElement> groups = EnvelopeUtils.getSections(ost, StorageGroupSectionElement.class,
            false);
      // Collected once per envelope so every disk item can be checked by set membership; repeated
      // group ids collapse into one entry.
      Set<String> storageGroupIds = new HashSet<String>();
      for (StorageGroupSectionElement group : groups) {
         storageGroupIds.add(group.getId());
      }
      validateHWSections(ost, storageGroupIds, result);
   }

   private void validateHWSections(EnvelopeElement envelope, final Set<String> storageGroupIds,
         final OvfResult<?> result) {
      // The visitor is applied across the envelope and ignores every node that is not a
      // VirtualSystemElement.
      NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {

         @Override
         public void visit(NodeElement node) {
            if (!(node instanceof VirtualSystemElement)) {
               return;
            }
            List<VirtualHardwareSectionElement> sections = EnvelopeUtils.getSections(node,
                  VirtualHardwareSectionElement.class, false);
            // A virtual system with no hardware section gets one error and nothing else is checked
            // for it.
            if (sections.size() == 0) {
               result.addError(new OvfIssue(node.getLocation(), OvfError.ELEMENT_REQUIRED, OvfMessage.SECTION_ONE_OR_MORE,
                     "VirtualHardwareSection"));
               return;
            }
            Set<String> sectionIds = new HashSet<String>();
            for (VirtualHardwareSectionElement section : sections) {
               validateHWSection(section, envelope, storageGroupIds, result);
               String id = section.getId();
               // Empty ids are exempt from the uniqueness rule. Set.add returns false on a repeat,
               // so sections with ids "hw", "hw" give one DUPLICATE_ID error on the second, which
               // has already been fully validated by the line above.
               if (!id.isEmpty() && !sectionIds.add(section.getId())) {
                  result.addError(new OvfIssue(section.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.DUPLICATE_ID,
                        id));
               }
            }
         }
      };
      envelope.accept(visitor);
   }

   private void validateHWSection(VirtualHardwareSectionElement section, EnvelopeElement envelope,
         Set<String> storageGroupIds, OvfResult<?> result) {
      // When there is no DeploymentOptionSection, every configuration name listed on any item is
      // reported as not found.
      DeploymentOptionSectionElement deploymentOptionSection = EnvelopeUtils
            .getSection(envelope, DeploymentOptionSectionElement.class);

      Map<String, String> instanceMap = new HashMap<String, String>();

      for (ItemElement item : section.getItems()) {
         for (String configuration : item.getConfigurations()) {
            if (deploymentOptionSection != null
                  && deploymentOptionSection.hasConfiguration(configuration)) {
               continue;
            }
            result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL,
                  OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN, configuration, "configuration",
                  "DeploymentOptionSection"));
         }

         // The first item seen with an instance id fixes its resource type. For example, two items
         // with InstanceID 3 and resource types 10 and 17 give a mismatch error on the second;
         // repeats with the same type pass.
         String instanceId = item.getElementValue(Constants.RASD_INSTANCE_ID);
         String resourceType = item.getElementValue(Constants.RASD_RESOURCE_TYPE);
         if (!instanceMap.containsKey(instanceId)) {
            instanceMap.put(instanceId, resourceType);
         } else if (!resourceType.equals(instanceMap.get(instanceId))) {
            result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.RESOURCE_TYPE_MISMATCH));
         }
      }

      // Backing checks run in a separate pass, after all configuration and instance id checks for
      // the section are done.
      for (ItemElement item : section.getItems()) {
         validateItem(item, envelope, storageGroupIds, result);
      }

      // Validate configuration
      RasdParser rasdParser = new RasdParser(section.getItems());
      Collection<String> configurations = EnvelopeUtils.getConfigurations(deploymentOptionSection);
      for (String configuration : configurations) {
         try {
            rasdParser.getConfiguration(configuration);
         } catch (OvfException e) {
            result.addErrors(e.getIssues());
         }
      }

      // The VMware config key checks come last and look only at the section's config entries, not
      // its items.
      validateConfigs(section, result);
   }

   private void validateConfigs(VirtualHardwareSectionElement section, OvfResult<?> result) {
      validateEfiSecureBoot(section, result);
      validateVbs(section, result);
   }

   private void validateEfiSecureBoot(VirtualHardwareSectionElement section, OvfResult<?> result) {
      Collection<VirtualHardwareSectionElement.ConfigElement> configs = section.getConfig();
      VirtualHardwareSectionElement.ConfigElement secureBootConfig = null;
      String firmware = null;
      boolean vbsEnabled = false;

      // If a key appears more than once, the last entry wins, because each match overwrites the
      // earlier value.
      for (VirtualHardwareSectionElement.ConfigElement config : configs) {
         if (VmwConstants.VMW_CONFIG_KEY_EFI_SECURE_BOOT_ENABLED.equals(config.getKey())) {
            secureBootConfig = config;
         } else if (VmwConstants.VMW_CONFIG_KEY_VBS_ENABLED.equals(config.getKey())) {
            vbsEnabled = Boolean.parseBoolean(config.getValue());
         } else if (VmwConstants.VMW_CONFIG_KEY_FIRMWARE.equals(config.getKey())) {
            firmware = config.getValue();
         }
      }

      if (secureBootConfig != null) {
         // Boolean.parseBoolean treats only "true", in any letter case, as true, so a value such
         // as "yes" or "1" never triggers the firmware check.
         boolean isSecureBoot = Boolean.parseBoolean(secureBootConfig.getValue());
         // With secure boot "true" and firmware "bios", an error is raised; with secure boot
         // "true", no firmware entry and VBS "true", the method returns without an error.
         if (isSecureBoot && !VmwConstants.VMW_CONFIG_FIRMWARE_VALUE_EFI.equals(firmware)) {
            if (firmware == null && vbsEnabled) {
               // Secure boot without an explicit firmware is accepted when VBS is enabled.
               return;
            }
            result.addError(OvfIssue.createVmwConfigDependencyMismatchIssue(secureBootConfig,
                  VmwConstants.VMW_CONFIG_KEY_FIRMWARE, VmwConstants.VMW_CONFIG_FIRMWARE_VALUE_EFI));
         }
      }
   }

   /**
    * Runs only when VBS is enabled. Each dependent key is checked only if it is present; a missing
    * key is never an error here. Every error is attached to the VBS entry and names the key and
    * the value it should have.
    */
   private void validateVbs(VirtualHardwareSectionElement section, OvfResult<?> result) {
      Map<String, VirtualHardwareSectionElement.ConfigElement> configMap = section.getConfigMap();
      VirtualHardwareSectionElement.ConfigElement vbsConfig = configMap.get(VmwConstants.VMW_CONFIG_KEY_VBS_ENABLED);

      if (vbsConfig == null || !Boolean.parseBoolean(vbsConfig.getValue())) {
         return;
      }

      VirtualHardwareSectionElement.ConfigElement nestedHvConfig = configMap.get(VmwConstants.VMW_CONFIG_KEY_NESTED_HV_ENABLED);
      // For example, VBS "true" with nested HV "false" gives one error expecting "true" for the
      // nested HV key.
      if (nestedHvConfig != null && !Boolean.parseBoolean(nestedHvConfig.getValue())) {
         result.addError(OvfIssue.createVmwConfigDependencyMismatchIssue(vbsConfig, nestedHvConfig.getKey(), Boolean.TRUE.toString()));
      }

      VirtualHardwareSectionElement.ConfigElement vvtdConfig = configMap.get(VmwConstants.VMW_CONFIG_KEY_VVTD_ENABLED);
      if (vvtdConfig != null && !Boolean.parseBoolean(vvtdConfig.getValue())) {
         result.addError(OvfIssue.createVmwConfigDependencyMismatchIssue(vbsConfig, vvtdConfig.getKey(), Boolean.TRUE.toString()));
      }

      VirtualHardwareSectionElement.ConfigElement efiSecureBootEnabledConfig = configMap.get(VmwConstants.VMW_CONFIG_KEY_EFI_SECURE_BOOT_ENABLED);
      if (efiSecureBootEnabledConfig != null && !Boolean.parseBoolean(efiSecureBootEnabledConfig.getValue())) {
         result.addError(OvfIssue.createVmwConfigDependencyMismatchIssue(vbsConfig, efiSecureBootEnabledConfig.getKey(), Boolean.TRUE.toString()));
      }

      VirtualHardwareSectionElement.ConfigElement firmwareConfig = configMap.get(VmwConstants.VMW_CONFIG_KEY_FIRMWARE);
      // With secure boot and VBS both "true" and firmware "bios", this check and
      // validateEfiSecureBoot each add an error, attached to different config entries.
      if (firmwareConfig != null && !VmwConstants.VMW_CONFIG_FIRMWARE_VALUE_EFI.equals(firmwareConfig.getValue())) {
         result.addError(OvfIssue.createVmwConfigDependencyMismatchIssue(vbsConfig, firmwareConfig.getKey(), VmwConstants.VMW_CONFIG_FIRMWARE_VALUE_EFI));
      }
   }

   private void validateItem(ItemElement item, EnvelopeElement envelope,
         Set<String> storageGroupIds, OvfResult<?> result) {
      int resourceType = item.getResourceType();
      // Only drives, NVDIMM storage and Ethernet adapters get a backing check; every other
      // resource type falls through with no default branch.
      switch (resourceType) {
      case CimResourceType.CD_DRIVE:
      case CimResourceType.DVD_DRIVE:
         validateFileBacking(item, envelope.getReferences(), result);
         break;
      case CimResourceType.DISK_DRIVE:
         // The DiskSection may be absent; validateDiskBacking then reports any disk reference as
         // not found.
         DiskSectionElement diskSection = EnvelopeUtils
         .getSection(envelope, DiskSectionElement.class);
         validateDiskBacking(item, diskSection, result);
         validateDiskStorageGroup(item, storageGroupIds, result);
         break;
      case CimResourceType.OTHER_STORAGE:
         String subtype = item.getElementValue(Constants.RASD_RESOURCE_SUB_TYPE);
         // Other storage is checked like a disk only when its resource subtype maps to NVDIMM;
         // every other subtype is skipped.
         if (NvmType.NVDIMM.equals(RasdToNvmType.getFromRasdResourceSubType(subtype))) {
            diskSection = EnvelopeUtils
            .getSection(envelope, DiskSectionElement.class);
            validateDiskBacking(item, diskSection, result);
            validateDiskStorageGroup(item, storageGroupIds, result);
         }
         break;
      case CimResourceType.ETHERNET_ADAPTER:
         NetworkSectionElement networkSection = EnvelopeUtils.getSection(envelope,
               NetworkSectionElement.class);
         validateNetworkBacking(item, networkSection, result);
         break;
      }
   }

   private void validateDiskStorageGroup(ItemElement item, Set<String> storageGroupIds,
         OvfResult<?> result) {
      // Validate VMW disk storage group
      String storageGroup = item.getElementValue(VmwConstants.VMW_STORAGE_GROUP);
      // An item without a storage group element is fine; a present but empty element is reported
      // as missing, and any other value must match a StorageGroupSection id.
      if (storageGroup == null) {
         return;
      }
      if (storageGroup.isEmpty()) {
         result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_MISSING,
               VmwConstants.VMW_STORAGE_GROUP.getLocalPart()));
      } else if (!storageGroupIds.contains(storageGroup)) {
         result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN,
               storageGroup, VmwConstants.VMW_STORAGE_GROUP.getLocalPart(), StorageGroupSectionElement.SECTION_QNAME.getLocalPart()));
      }
   }

   private void validateDiskBacking(ItemElement item, DiskSectionElement diskSection,
         OvfResult<?> result) {
      // An absent or empty host resource passes. Otherwise the value must start with "ovf:/disk/"
      // or "/disk/"; for example "ovf:/disk/vmdisk1" yields "vmdisk1" for the DiskSection lookup,
      // while "disk/vmdisk1" is reported as malformed.
      String hostResource = item.getElementValue(Constants.RASD_HOST_RESOURCE);
      if (hostResource == null || hostResource.isEmpty()) {
         return;
      }
      String diskRef = null;
      // The longer "ovf:" form is tested first; a value matching neither prefix ends the check
      // with a single malformed-value error.
      if (hostResource.startsWith("ovf:/disk/")) {
         diskRef = hostResource.substring("ovf:/disk/".length());
      } else if (hostResource.startsWith("/disk/")) {
         diskRef = hostResource.substring("/disk/".length());
      } else {
         result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_MALFORMED,
               hostResource, Constants.RASD_HOST_RESOURCE.getLocalPart()));
         return;
      }
      if (diskSection == null || !diskSection.hasDisk(diskRef)) {
         result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN,
               diskRef, Constants.RASD_HOST_RESOURCE.getLocalPart(), "DiskSection"));
      }
   }

   private void validateFileBacking(ItemElement item, EnvelopeElement.References references, OvfResult<?> result) {
      // Same rules as validateDiskBacking, but with "ovf:/file/" and "/file/" prefixes resolved
      // against the envelope's References.
      String hostResource = item.getElementValue(Constants.RASD_HOST_RESOURCE);
      if (hostResource == null || hostResource.isEmpty()) {
         return;
      }
      String ref = null;
      if (hostResource.startsWith("ovf:/file/")) {
         ref = hostResource.substring("ovf:/file/".length());
      } else if (hostResource.startsWith("/file/")) {
         ref = hostResource.substring("/file/".length());
      } else {
         result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_MALFORMED,
               hostResource, Constants.RASD_HOST_RESOURCE.getLocalPart()));
         return;
      }
      if (!references.containsFile(ref)) {
         // The error names the full host resource value, not the stripped file id used for the
         // lookup.
         result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN,
               hostResource, Constants.RASD_HOST_RESOURCE.getLocalPart(), "References"));
      }
   }

   private void validateNetworkBacking(ItemElement item, NetworkSectionElement networkSection,
         OvfResult<?> result) {
      // The connection value is used unchanged as the network name, with no prefix removed; an
      // absent or empty value passes, and a missing NetworkSection makes any name an error.
      String connection = item.getElementValue(Constants.RASD_CONNECTION);
      if (connection == null || connection.isEmpty()) {
         return;
      }
      if (networkSection == null || !networkSection.hasNetwork(connection)) {
         result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN,
               connection, Constants.RASD_CONNECTION.getLocalPart(), "NetworkSection"));
      }
   }
}
