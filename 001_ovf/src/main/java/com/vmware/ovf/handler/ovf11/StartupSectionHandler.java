/*
 * Handles the startup section. It supplies the section builder, allows at most one such section
 * per virtual system collection, and validates by walking every node of the envelope with a
 * visitor. A virtual system collection with no startup section gets a generated one, holding one
 * item per child with that child's OVF id and order 0. A collection that already has a section has
 * each item id checked against the collection's children.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.AbstractSectionHandler;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.ContentElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.VirtualSystemCollectionElement;

public class StartupSectionHandler extends AbstractSectionHandler {
   public StartupSectionHandler() {
      super(Ovf.Ovf1.STARTUP_SECTION);
   }

   public OvfSectionHandler.Restriction getRestrictionVsc() {
      return OvfSectionHandler.Restriction.ZERO_OR_ONE;
   }

   public SectionElement.Builder getSectionBuilder(OvfParserContext ctx) {
      return new StartupSectionElement.Builder(ctx);
   }

   public void validate(EnvelopeElement ost, OvfParserContext ctx, OvfResult<?> result) {
      NodeElement.NodeVisitor visitor = new NodeElement.NodeVisitor() {
         public void visit(NodeElement ost) {
            if (ost instanceof VirtualSystemCollectionElement) {
               VirtualSystemCollectionElement vsc = (VirtualSystemCollectionElement)ost;
               StartupSectionElement section = EnvelopeUtils.getSection(vsc, StartupSectionElement.class);
               if (section == null) {
                  // Validation changes the envelope here. The generated section holds only default
                  // items, so anonymizing it later yields null and it is left out.
                  createDefaultStartupSection(vsc, result);
               } else {
                  validateStartupDataSection(section, vsc, result);
               }

            }
         }
      };
      ost.accept(visitor);
   }

   private void createDefaultStartupSection(VirtualSystemCollectionElement ost, OvfResult<?> result) {
      try {
         StartupSectionElement.Builder builder = StartupSectionElement.builder();
         for (ContentElement child : ost.getChildren()) {
            // order(0) is required because the builder's initial -1 would fail the required-order
            // check. With every other value left at its default, the item also passes
            // isDefaultItem.
            StartupSectionElement.ItemElement item = StartupSectionElement.ItemElement.builder().id(child.getOvfId()).order(0).build();
            builder.item(item);
         }

         ost.addSection(builder.build());
      } catch (OvfException e) {
         // Build failures become issues in the result instead of being thrown, so the visitor goes
         // on to the remaining nodes.
         result.addErrors(e.getIssues());
      }

   }

   private void validateStartupDataSection(StartupSectionElement dataSection, VirtualSystemCollectionElement vsc, OvfResult<?> result) {
      for (StartupSectionElement.ItemElement item : dataSection.getItems()) {
         // Each item id must name a child found by vsc.getChild. Children without a matching item
         // are not reported here.
         boolean foundChild = vsc.getChild(item.getId()) != null;
         if (!foundChild) {
            result.addError(new OvfIssue(item.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN, item.getId(), "id", "VirtualSystemCollection"));
         }
      }

   }
}
