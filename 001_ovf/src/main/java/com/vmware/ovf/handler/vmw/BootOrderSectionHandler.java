/*
 * Checks the boot-order extension section against the virtual hardware it points at. The
 * constructor keys the handler to the section's qualified name, and parsing goes through a
 * BootOrderSectionElement.Builder. validate walks the envelope tree and, for each VirtualSystem
 * that carries a BootOrderSection, first checks the type and then tests every virtual hardware
 * section under every deployment configuration. For cdrom and floppy, any item of the matching
 * resource type is enough; for disk and net, the item with the given instanceId must exist and
 * have the matching resource type. Problems are added to the result instead of thrown, so one
 * validation pass reports all of them.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.handler.ovf11.CimResourceType;
import com.vmware.ovf.handler.ovf11.DeploymentOptionSectionElement;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.handler.rasd.RasdParser;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.VirtualSystemElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.stream.Location;

/**
 * Handler for the VMWare extension BootOrderSection.
 */
public class BootOrderSectionHandler extends AbstractSectionHandler {
	
	/**
	 * Creates a new handler.
	 */
	public BootOrderSectionHandler() {
		super(BootOrderSectionElement.SECTION_QNAME);
	}
	
	@Override
	public OvfSectionHandler.Restriction getRestrictionVs() {
		return OvfSectionHandler.Restriction.ZERO_OR_ONE;
	}
	
	@Override
	public SectionElement.Builder getSectionBuilder(final OvfParserContext ctx) {
		return new BootOrderSectionElement.Builder(ctx);
	}
	
	@Override
	public void validate(final EnvelopeElement ost, final OvfParserContext ctx, final OvfResult<?> result) {
		// The configuration list is read once from the envelope's DeploymentOptionSection, and
		// every virtual system is checked against that same list.
		final DeploymentOptionSectionElement deploymentOptionSection = EnvelopeUtils.getSection(ost,
				DeploymentOptionSectionElement.class);
		final Collection<String> configurations = EnvelopeUtils.getConfigurations(deploymentOptionSection);
		
		NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {
			@Override
			public void visit(final NodeElement node) {
				// Only VirtualSystem nodes are inspected; other node kinds are skipped.
				if (!(node instanceof VirtualSystemElement)) return;
				
				// check bootSections
				BootOrderSectionElement bootSection = EnvelopeUtils.getSection(node, BootOrderSectionElement.class);
				if (bootSection == null) return;
				
				String type = bootSection.getType();
				Collection<String> validTypes = Arrays.asList(BootOrderSectionElement.VMW_TYPE_CDROM,
						                                      BootOrderSectionElement.VMW_TYPE_FLOPPY,
						                                      BootOrderSectionElement.VMW_TYPE_DISK,
						                                      BootOrderSectionElement.VMW_TYPE_NET);
				// The type is checked again here because the builder tests it only when the
				// context supplies allowed boot device types. Returning early also matters:
				// isMatchByType throws AssertionError for any other value.
				if (!validTypes.contains(type)) {
					Location location = bootSection.getLocation();
					OvfIssue issue = OvfIssue.createNotFoundInAttributeIssue(location, type, BootOrderSectionElement.ATTR_TYPE_QNAME, validTypes);
					result.addError(issue);
					return;
				}
				
				List<VirtualHardwareSectionElement> hwSections = EnvelopeUtils.getSections(node, VirtualHardwareSectionElement.class, false);
				// The assert runs only when assertions are enabled; otherwise an empty list simply
				// means no checks.
				assert (hwSections.size() > 0);
				
				for (VirtualHardwareSectionElement hwSection: hwSections) {
					validateRasdTypes(type, bootSection.getInstanceId(), configurations, hwSection, result);
				}
			}
		};
		
		ost.accept(visitor);
	}

	private boolean isIgnoreInstanceId(String type) {
		if (BootOrderSectionElement.VMW_TYPE_CDROM.equals(type) || BootOrderSectionElement.VMW_TYPE_FLOPPY.equals(type)) {
			return true;
		}
		else {
			return false;
		}
	}

	private void validateRasdTypes(final String type, final String instanceId, final Collection<String> configurations, final VirtualHardwareSectionElement hwSection, final OvfResult<?> result) {
		final RasdParser rasdParser = new RasdParser(hwSection.getItems());
		
		// Each configuration is resolved and checked on its own. An OvfException while resolving
		// one configuration adds its issues, and the loop moves on to the next.
		for (final String configuration: configurations) {
			try {
				final Collection<ItemElement> items = rasdParser.getConfiguration(configuration);
				final Location location = hwSection.getLocation();
				
				// For cdrom and floppy the instanceId is not used, so any device of that kind
				// satisfies the boot entry.
				if (isIgnoreInstanceId(type)) {
					if (!validateRasdType(type, configuration, items, result)) {
						OvfIssue issue = OvfIssue.createResourceTypeNotFound(location, type, configuration);
						result.addError(issue);
					}
				}
				else {
					if (!validateRasdType(type, instanceId, configuration, items, result)) {
						// An empty configuration name is reported as "default".
						OvfIssue issue = OvfIssue.createInstanceIdNotFoundInHWConfiguration(location, instanceId, (configuration.isEmpty() ? "default" : configuration));
						result.addError(issue);
					}
				}
			}
			catch (OvfException e) {
				result.addErrors(e.getIssues());
			}
		}
	}

	/**
	 * Maps boot types to CIM resource types. For example, "cdrom" accepts CD_DRIVE or DVD_DRIVE,
	 * and "net" accepts only ETHERNET_ADAPTER.
	 */
	private boolean isMatchByType(final String type, ItemElement item) {
		int resourceType = item.getResourceType();
		if (BootOrderSectionElement.VMW_TYPE_CDROM.equals(type)) {
			if ((CimResourceType.CD_DRIVE == resourceType) || (CimResourceType.DVD_DRIVE == resourceType)) return true;
			else return false;
		}
		else if (BootOrderSectionElement.VMW_TYPE_FLOPPY.equals(type)) {
			if (CimResourceType.FLOPPY_DRIVE == resourceType) return true;
			else return false;
		}
		else if (BootOrderSectionElement.VMW_TYPE_NET.equals(type)) {
			if (CimResourceType.ETHERNET_ADAPTER == resourceType) return true;
			else return false;
		}
		else if (BootOrderSectionElement.VMW_TYPE_DISK.equals(type)) {
			if (CimResourceType.DISK_DRIVE == resourceType) return true;
			else return false;
		}

		throw new AssertionError("Unexpected type " + type);
	}
	
	/**
	 * Returns true at the first item of the right kind. An empty item collection gives false,
	 * which the caller reports as resource type not found.
	 */
	private boolean validateRasdType(final String type, final String configuration, final Collection<ItemElement> items, final OvfResult<?> result) {
		for (ItemElement item: items) {
			if (isMatchByType(type, item)) return true;
		}
		
		return false;
	}

	private boolean validateRasdType(final String type, final String instanceId, final String configuration, final Collection<ItemElement> items, final OvfResult<?> result) {
		for (ItemElement item: items) {
			// Only the first item with a matching InstanceID is examined.
			if (instanceId.equals(item.getInstanceID())) {
				if (isMatchByType(type, item)) return true;

				// instanceId found, but resourceType not matching.
				Location location = item.getLocation();
				OvfIssue issue = OvfIssue.createInstanceIdResourceTypeMismatch(location, instanceId);
				result.addError(issue);
				// Returns true even on a mismatch so the caller does not also add an
				// instanceId-not-found error on top of the mismatch already reported.
				return true;
			}
		}
		
		return false;
	}
}
