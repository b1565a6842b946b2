/*
 * Registers the placement reference section, allowing zero or more of them wherever
 * getRestrictionVsc and getRestrictionVs apply, and supplies the parser's builder for it. After
 * parsing, validate() first gathers the ids of the group sections found on the envelope. It then
 * walks the node tree with a visitor. For each node other than the envelope, it reports references
 * that repeat a group within that node, and references whose group id is not among those gathered.
 */
package com.vmware.ovf.handler.vmw;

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

/**
 * Handler for vmw:TagBasedPlacementSection.
 */
public class TagBasedPlacementSectionHandler
      extends AbstractSectionHandler
{

   public TagBasedPlacementSectionHandler()
   {
      super(TagBasedPlacementSectionElement.SECTION_QNAME);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVsc()
   {
      return OvfSectionHandler.Restriction.ZERO_OR_MORE;
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVs()
   {
      return OvfSectionHandler.Restriction.ZERO_OR_MORE;
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx)
   {
      return new TagBasedPlacementSectionElement.Builder(ctx);
   }

   @Override
   public void validate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result)
   {
      //
      // Check references
      //

      List<TagBasedPlacementGroupSectionElement> groups =
         EnvelopeUtils.getSections(ost, TagBasedPlacementGroupSectionElement.class, false);
      // Repeated group ids collapse here; the group section handler reports those repeats
      // separately.
      Set<String> groupIds = new HashSet<String>();
      for (TagBasedPlacementGroupSectionElement group : groups)
      {
         groupIds.add(group.getId());
      }

      NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor()
      {
         @Override
         public void visit(NodeElement ost)
         {
            // The envelope node itself is skipped; only the nodes visited below it are checked for
            // references.
            if (ost instanceof EnvelopeElement)
            {
               return;
            }
            List<TagBasedPlacementSectionElement> sections =
               EnvelopeUtils.getSections(ost, TagBasedPlacementSectionElement.class, false);
            if (sections.isEmpty())
            {
               return;
            }
            // A new set for each node, so the rule is one reference per group per node. Node A
            // with g1, g1 gets one duplicate error, while nodes A and B that each reference g1 get
            // none.
            Set<String> ids = new HashSet<String>();
            for (TagBasedPlacementSectionElement section : sections)
            {
               if (!ids.add(section.getGroup()))
               {
                  OvfIssue issue =
                     OvfIssue.createDuplicateIdIssue(section.getLocation(), section.getGroup());
                  result.addError(issue);
               }

               // This check is independent of the duplicate check. Two references to an undeclared
               // g9 in one node yield three errors: not-found on the first, then duplicate and
               // not-found on the second.
               if (!groupIds.contains(section.getGroup()))
               {
                  result.addError(new OvfIssue(section.getLocation(),
                     OvfError.VALUE_ILLEGAL,
                     OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN,
                     section.getGroup(),
                     TagBasedPlacementSectionElement.ATTR_GROUP_QNAME.getLocalPart(),
                     TagBasedPlacementGroupSectionElement.SECTION_QNAME.getLocalPart()));
               }
            }
         }
      };
      // Starts the walk at the envelope; visit() runs for each node the traversal reaches, and
      // errors go into the result captured by the visitor.
      ost.accept(visitor);
   }
}
