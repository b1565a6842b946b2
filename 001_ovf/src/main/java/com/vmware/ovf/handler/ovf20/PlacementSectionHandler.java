/*
 * Registers the placement section, allowing at most one under each of the two restricted scopes.
 * After parsing, it checks that placement sections below the envelope refer to a declared
 * placement group id. validate first collects all placement group ids, then walks the tree with a
 * visitor. On each node, the visitor looks up the placement sections and reports any whose group
 * is not in that set.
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
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlacementSectionHandler extends AbstractSectionHandler {
  public PlacementSectionHandler() {
    super(Ovf.Ovf2.PLACEMENT_SECTION);
  }

  public OvfSectionHandler.Restriction getRestrictionVsc() {
    return OvfSectionHandler.Restriction.ZERO_OR_ONE;
  }

  public OvfSectionHandler.Restriction getRestrictionVs() {
    return OvfSectionHandler.Restriction.ZERO_OR_ONE;
  }

  public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
    return new PlacementSectionElement.Builder(ctx);
  }

  public void validate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result) {
    // collect the ids of all PlacementGroup sections
    List<PlacementGroupSectionElement> groups = EnvelopeUtils.getSections(ost,
                                                                          PlacementGroupSectionElement.class,
                                                                          false);
    // Being a HashSet, a repeated group id counts once here; repeats are reported by the placement
    // group handler.
    Set<String> groupIds = new HashSet<String>();
    for (PlacementGroupSectionElement group : groups)
      groupIds.add(group.getId());

    // the group of each Placement section must be defined in a PlacementGroup section
    NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {
      @Override
      public void visit(NodeElement ost) {
        // The envelope node itself is skipped, so placement sections placed directly on it are
        // never checked by this visitor.
        if (ost instanceof EnvelopeElement)
          return;

        List<PlacementSectionElement> sections = EnvelopeUtils.getSections(ost,
                                                                           PlacementSectionElement.class,
                                                                           false);
        for (PlacementSectionElement section : sections) {
          // A null group fails this check unless some group section has a null id. For example,
          // with ids {g1}, group g2 is reported with value g2, the group attribute name and the
          // placement group section name.
          if (!groupIds.contains(section.getGroup())) {
            result.addError(new OvfIssue(section.getLocation(),
                                         OvfError.VALUE_ILLEGAL,
                                         OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN,
                                         section.getGroup(),
                                         Ovf.Ovf2.GROUP_ATTR.getLocalPart(),
                                         Ovf.Ovf2.PLACEMENT_GROUP_SECTION.getLocalPart()));
          }
        }
      }
    };
    ost.accept(visitor);
  }
}
