/*
 * Registers the placement group section, allowing any number of them, and supplies its builder.
 * After parsing, it checks that no two placement group sections share an id.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.SectionElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlacementGroupSectionHandler extends AbstractSectionHandler {
  public PlacementGroupSectionHandler() {
    super(Ovf.Ovf2.PLACEMENT_GROUP_SECTION);
  }

  public OvfSectionHandler.Restriction getRestrictionEnv() {
    // Any number of placement groups may appear where this restriction applies.
    return OvfSectionHandler.Restriction.ZERO_OR_MORE;
  }

  public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
    return new PlacementGroupSectionElement.Builder(ctx);
  }

  public void validate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result) {
    List<PlacementGroupSectionElement> sections = EnvelopeUtils.getSections(ost,
                                                                            PlacementGroupSectionElement.class,
                                                                            false);
    if (sections.size() == 0)
      return;

    // ids of PlacementGroup sections must be unique
    Set<String> sectionIds = new HashSet<String>();
    for (PlacementGroupSectionElement section : sections) {
      // HashSet.add returns false for an id already seen, so every repeat after the first is
      // reported at its own location; for example, ids a, b, a, a give two errors, at the third
      // and fourth sections.
      if (sectionIds.add(section.getId()))
        continue;

      result.addError(OvfIssue.createDuplicateIdIssue(section.getLocation(), section.getId()));
    }
  }
}
