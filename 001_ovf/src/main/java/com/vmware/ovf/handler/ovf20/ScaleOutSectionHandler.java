/*
 * Parses ScaleOutSections through ScaleOutSectionElement.Builder and validates them after the
 * whole envelope has been read. Validation looks up the envelope's DeploymentOptionSection once,
 * then walks every node and handles only VirtualSystemCollections. For each such collection, every
 * ScaleOutSection must name one of the collection's children by id, and no two sections in the
 * same collection may name the same child. Every non-empty InstanceCount configuration must also
 * be declared in the DeploymentOptionSection. Problems are added to the result as errors and do
 * not stop the walk.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.handler.ovf11.DeploymentOptionSectionElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.VirtualSystemCollectionElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScaleOutSectionHandler extends AbstractSectionHandler {
  public ScaleOutSectionHandler() {
    super(Ovf.Ovf2.SCALE_OUT_SECTION);
  }

  /**
   * A VirtualSystemCollection may hold any number of ScaleOutSections, one for each child it
   * scales.
   */
  @Override
  public OvfSectionHandler.Restriction getRestrictionVsc() {
    return OvfSectionHandler.Restriction.ZERO_OR_MORE;
  }

  @Override
  public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
    return new ScaleOutSectionElement.Builder(ctx);
  }

  @Override
  public void validate(
                       EnvelopeElement envelope,
                       OvfParserContext ctx,
                       OvfResult<?> result) {
    validateScaleOutSections(envelope, result);
  }

  private void validateScaleOutSections(
      EnvelopeElement envelope,
      OvfResult<?> result) {
    // Looked up once for the whole envelope and shared by every collection the visitor reaches; it
    // is null when the envelope has no DeploymentOptionSection.
    final DeploymentOptionSectionElement deploymentOptionSection =
      (DeploymentOptionSectionElement)
          EnvelopeUtils.getSection(envelope,
                                   DeploymentOptionSectionElement.class);

    NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {

      @Override
      public void visit(NodeElement node) {
        if (!(node instanceof VirtualSystemCollectionElement)) {
          return;
        }

        VirtualSystemCollectionElement vsc =
          (VirtualSystemCollectionElement)node;

        List<ScaleOutSectionElement> sections =
          EnvelopeUtils.getSections(node, ScaleOutSectionElement.class, false);

        if (sections.size() == 0) {
          return;
        }

        // Created fresh for each collection, so the same id may appear in ScaleOutSections of
        // different collections.
        Set<String> ovfIds = new HashSet<String>();

        for (ScaleOutSectionElement section : sections) {
          validateScaleOutSection(section, deploymentOptionSection, result);

          boolean foundChild =
              vsc.getChild(section.getOvfId()) != null;
          // The duplicate check sits in the else branch, so an id that names no child is reported
          // only as not found and never enters the set.
          if (!foundChild) {
            result.addError(
                new OvfIssue(section.getLocation(),
                             OvfError.VALUE_ILLEGAL,
                             OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN,
                             section.getOvfId(), "id",
                             "VirtualSystemCollection"));
          } else if (!ovfIds.add(section.getOvfId())) {
            result.addError(OvfIssue.createDuplicateIdIssue(
                                         section.getLocation(),
                                         section.getOvfId()));
          }
        }
      }
    };
    envelope.accept(visitor);
  }

  private void validateScaleOutSection(
      ScaleOutSectionElement section,
      DeploymentOptionSectionElement deploymentOptionSection,
      OvfResult<?> result) {
    // Validate instance count section
    final Collection<? extends ScaleOutSectionElement.InstanceCountElement> counts =
        section.getInstanceCounts().values();

    // Make sure InstanceCount matches DeploymentOptionSection
    for (ScaleOutSectionElement.InstanceCountElement count : counts) {
      String configuration = count.getConfiguration();

      // Only validate if there is an actual value
      if (configuration.isEmpty()
            || (deploymentOptionSection != null
                   && deploymentOptionSection.hasConfiguration(configuration))) {
        continue;
      }

      result.addError(
          new OvfIssue(count.getLocation(), OvfError.VALUE_ILLEGAL,
                       OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN,
                       configuration, "configuration",
                       "DeploymentOptionSection"));
    }
  }
}
