/*
 * Registers vServiceDependencySection handling. Any number of such sections may appear in a
 * virtual system, and the Builder above parses them. After parsing, validate reports any section
 * id repeated within one virtual system.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.VirtualSystemElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Handler for vService dependency section */
public class VServiceDependencySectionHandler extends AbstractSectionHandler {

   public VServiceDependencySectionHandler() {
      super(VServiceDependencySectionElement.SECTION_QNAME);
   }

   @Override
   public OvfSectionHandler.Restriction getRestrictionVs() {
      return OvfSectionHandler.Restriction.ZERO_OR_MORE;
   }

   @Override
   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new VServiceDependencySectionElement.Builder(ctx);
   }

   @Override
   public void validate(final EnvelopeElement ost, OvfParserContext ctx, final OvfResult<?> result) {
      // Nodes other than virtual systems are skipped, and each virtual system gets its own id set,
      // so equal ids in different systems are allowed.
      NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {

         @Override
         public void visit(NodeElement node) {
            if (!(node instanceof VirtualSystemElement)) {
               return;
            }
            List<VServiceDependencySectionElement> sections = EnvelopeUtils.getSections(node,
                  VServiceDependencySectionElement.class, false);
            if (sections.size() == 0) {
               return;
            }
            Set<String> sectionIds = new HashSet<>();
            for (VServiceDependencySectionElement section : sections) {
               // add returns false for an id already seen; for ids a, b, a in one system, one
               // duplicate-id error is reported at the third section's location.
               if (!sectionIds.add(section.getId())) {
                  result.addError(OvfIssue.createDuplicateIdIssue(section.getLocation(), section.getId()));
               }
            }
         }

      };
      // checks all virtual systems
      ost.accept(visitor);
   }

}
