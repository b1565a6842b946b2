/*
 * Registers the placement group section, allowing zero or more of them at envelope level, and
 * supplies the builder the parser uses for them. After parsing, validate() collects these sections
 * from the envelope and reports any whose id repeats an id already seen.
 */
package com.vmware.ovf.handler.vmw;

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

/**
 * Handler for vmw:TagBasedPlacementGroupSection.
 */
public class TagBasedPlacementGroupSectionHandler
      extends AbstractSectionHandler
{

   public TagBasedPlacementGroupSectionHandler()
   {
      super(TagBasedPlacementGroupSectionElement.SECTION_QNAME);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionEnv()
   {
      return OvfSectionHandler.Restriction.ZERO_OR_MORE;
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx)
   {
      return new TagBasedPlacementGroupSectionElement.Builder(ctx);
   }

   @Override
   public void validate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result)
   {
      // Takes the group sections found on the envelope itself; with none present there is nothing
      // to compare.
      List<TagBasedPlacementGroupSectionElement> sections =
         EnvelopeUtils.getSections(ost, TagBasedPlacementGroupSectionElement.class, false);
      if (sections.isEmpty())
      {
         return;
      }

      Set<String> sectionIds = new HashSet<String>();
      for (TagBasedPlacementGroupSectionElement section : sections)
      {
         // HashSet.add returns false on a repeat, so only the second and later occurrences are
         // reported. For example, ids a, b, a give one error, at the third section; two sections
         // without an id collide on null the same way.
         if (!sectionIds.add(section.getId()))
         {
            OvfIssue issue =
               OvfIssue.createDuplicateIdIssue(section.getLocation(), section.getId());
            result.addError(issue);
         }
      }
   }
}
