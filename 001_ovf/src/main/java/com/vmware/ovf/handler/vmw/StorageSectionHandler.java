/*
 * Registers StorageSection as allowed at most once in both the getRestrictionVsc and
 * getRestrictionVs scopes, supplies its builder, and validates group references after parsing.
 * validate() first gathers the ids of the envelope's StorageGroupSections, then passes a visitor
 * to the envelope. For each non-envelope node it reaches, the visitor checks that node's
 * StorageSections for repeated group values and for groups that match no gathered id.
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
 * Handler for StorageSection
 */
public class StorageSectionHandler extends AbstractSectionHandler {
   
   public StorageSectionHandler() {
      super(StorageSectionElement.SECTION_QNAME);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVsc() {
      return OvfSectionHandler.Restriction.ZERO_OR_ONE;
   }
   
   @Override
   public OvfSectionHandler.Restriction getRestrictionVs() {
      return OvfSectionHandler.Restriction.ZERO_OR_ONE;
   }
   
   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new StorageSectionElement.Builder(ctx);
   }
   
   @Override
   public void validate(EnvelopeElement ost, OvfParserContext ctx,
         final OvfResult<?> result) {
      
      List<StorageGroupSectionElement> groups =
         EnvelopeUtils.getSections(ost, StorageGroupSectionElement.class, false);

      // Built before visiting and read by the visitor; if the envelope has no group sections it
      // stays empty and every reference is reported as not found.
      final Set<String> groupIds = new HashSet<String>();
      for (StorageGroupSectionElement group : groups) {
         groupIds.add(group.getId());
      }
      
      NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {

         @Override
         public void visit(NodeElement ost) {
            // no group reference outside of content
            if (ost instanceof EnvelopeElement) {
               return;
            }
            List<StorageSectionElement> sections =
               EnvelopeUtils.getSections(ost, StorageSectionElement.class, false);
            if (sections.isEmpty()) {
               return;
            }
            Set<String> ids = new HashSet<String>();
            for (StorageSectionElement section : sections) {
               // Both checks run for every section, so a missing group referenced twice in one
               // node, e.g. x, x, gives one duplicate error and two not-found errors.
               if (!ids.add(section.getGroup())) {
                  result.addError(
                     OvfIssue.createDuplicateIdIssue(section.getLocation(), section.getGroup()));
               }
               if (!groupIds.contains(section.getGroup())) {
                  // The issue arguments are the referenced value, the attribute name group and the
                  // section name StorageGroupSection.
                  result.addError(
                     new OvfIssue(section.getLocation(),
                        OvfError.VALUE_ILLEGAL,
                        OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN,
                        section.getGroup(),
                        StorageSectionElement.ATTR_GROUP_QNAME.getLocalPart(),
                        StorageGroupSectionElement.SECTION_QNAME.getLocalPart()));
               }
            }
         }
      };
      ost.accept(visitor);
   }

}
