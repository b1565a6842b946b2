/*
 * An immutable OVF section element that gathers RASD item children while it is being built and
 * exposes them as a read-only list. The nested Builder receives each child element. It turns those
 * whose qualified name is the OVF item name into ItemElement through createElement, and passes
 * every other child to the base section builder. build() sets the section tag before construction,
 * while build(Element) first checks the given element's tag and then delegates to the base build.
 * anonymize re-emits each item's anonymized form as a child before the base section adds the rest.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ResourceAllocationSectionElement extends SectionElement implements ResourceAllocationSection {
   private static final long serialVersionUID = 1L;
   private final Collection<ItemElement> _items;

   protected ResourceAllocationSectionElement(ResourceAllocationSectionElement.Builder builder) throws OvfException {
      super(builder);
      // The builder's list is copied before wrapping, so later item() calls on the same builder do
      // not change this element's items.
      this._items = Collections.unmodifiableList(new ArrayList<>(builder._items));
   }

   public Collection<ItemElement> getItems() {
      return this._items;
   }

   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(this.toString()).append("\n");
   }

   protected Element anonymize(Element.Builder builder) throws OvfException {
      for (ItemElement item : this._items) {
         // Items are added to the builder in list order, before the base anonymize runs.
         builder.child(item.anonymize());
      }

      return super.anonymize(builder);
   }

   public static ResourceAllocationSectionElement.Builder builder() {
      return new ResourceAllocationSectionElement.Builder(null);
   }

   public static class Builder extends SectionElement.Builder {
      private final List<ItemElement> _items = new LinkedList<>();

      public Builder(OvfParserContext ctx) {
         super(ctx, "CPU and Memory reservations");
      }

      public ResourceAllocationSectionElement.Builder item(ItemElement item) {
         this._items.add(item);
         return this;
      }

      public ResourceAllocationSectionElement.Builder child(Element child) {
         // A null result from createElement is dropped without adding an item, so an item child
         // that fails to build leaves no entry here.
         if (OVF.item().equals(child.getQName())) {
            ItemElement item = this.createElement(child, new ItemElement.Builder(this.getContext()));
            if (item != null) {
               this.item(item);
            }
         } else {
            super.child(child);
         }

         return this;
      }

      public ResourceAllocationSectionElement build() throws OvfException {
         // The section tag is set here, so callers of build() do not need to set it themselves.
         this.tagName(OVF.resourceAllocationSection());
         return new ResourceAllocationSectionElement(this);
      }

      public ResourceAllocationSectionElement build(Element section) throws OvfException {
         // The element is checked against the resource allocation section tag before the base
         // build runs.
         this.checkBuildElement(section, OVF.resourceAllocationSection());
         return (ResourceAllocationSectionElement)super.build(section);
      }
   }
}
