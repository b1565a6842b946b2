/*
 * Registers StorageGroupSection as allowed any number of times at envelope level, supplies its
 * builder, and after parsing checks that no two of the envelope's group sections share an id.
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
 * Handler for StorageGroupSection
 */
public class StorageGroupSectionHandler extends AbstractSectionHandler {
   
   /**
    * Default constructor.
    */
   public StorageGroupSectionHandler() {
      super(StorageGroupSectionElement.SECTION_QNAME);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionEnv() {
      // Because any number of groups may appear, uniqueness is enforced separately in validate().
      return OvfSectionHandler.Restriction.ZERO_OR_MORE;
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new StorageGroupSectionElement.Builder(ctx);
   }

   @Override
   public void validate(EnvelopeElement ost, OvfParserContext ctx,
         OvfResult<?> result) {
 
      // Check id uniqueness
      List<StorageGroupSectionElement> sections = EnvelopeUtils.getSections(ost, StorageGroupSectionElement.class, false);
      if (sections.isEmpty()) {
         return;
      }
      
      Set<String> sectionIds = new HashSet<String>();
      for (StorageGroupSectionElement section : sections) {
         // HashSet.add returns false for an id already seen, so each repeat after the first gets
         // its own error at its own location; ids a, a, a give two errors.
         if (!sectionIds.add(section.getId())) {
            result.addError(OvfIssue.createDuplicateIdIssue(section.getLocation(), section.getId()));   
         }
      }
      
   }
}
