/*
 * An immutable startup section. Each item names a child by id and gives its order, start and stop
 * delays, start and stop actions, and a wait-for-guest flag. The section Builder keys items by id
 * in insertion order and reports a duplicate id while keeping the later item. The item Builder
 * turns OVF attributes into typed fields, checks actions against the supported sets, and requires
 * an id and a non-negative order at build. Anonymizing writes only what differs from the defaults,
 * and it drops the whole section when every item is default.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class StartupSectionElement extends SectionElement implements StartupSection {
   private static final long serialVersionUID = 1L;
   /**
    * Item defaults shared by the item Builder, isDefaultItem and anonymize. The start and stop
    * action defaults equal Action.POWER_ON and Action.POWER_OFF.
    */
   public static final int DEFAULT_ORDER = 0;
   public static final String DEFAULT_START_ACTION = "powerOn";
   public static final int DEFAULT_START_DELAY = 0;
   public static final String DEFAULT_STOP_ACTION = "powerOff";
   public static final int DEFAULT_STOP_DELAY = 0;
   public static final boolean DEFAULT_WAITING_FOR_GUEST = false;
   private final Collection<ItemElement> _items;

   protected StartupSectionElement(StartupSectionElement.Builder builder) throws OvfException {
      super(builder);
      // Values come out of a LinkedHashMap, so items keep the order in which each id first
      // arrived. A replaced duplicate keeps the first item's position but carries the later item's
      // values.
      this._items = Collections.unmodifiableCollection(new ArrayList<>(builder._items.values()));
   }

   public Collection<? extends ItemElement> getItems() {
      return this._items;
   }

   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(this.toString()).append("\n");
   }

   protected Element anonymize(Element.Builder builder) throws OvfException {
      // A section holding only default items is left out entirely
      if (this.isDefault()) {
         return null;
      } else {
         for (ItemElement item : this._items) {
            builder.child(item.anonymize());
         }

         return super.anonymize(builder);
      }
   }

   public static StartupSectionElement.Builder builder() {
      return new StartupSectionElement.Builder(null);
   }

   // True when every item carries only default values
   private boolean isDefault() {
      // With no items the loop never runs, so an empty section also counts as default and
      // anonymize drops it.
      for (ItemElement item : this._items) {
         if (!item.isDefaultItem()) {
            return false;
         }
      }

      return true;
   }

   public static class Builder extends SectionElement.Builder {
      private final Map<String, ItemElement> _items = new LinkedHashMap<>();

      public Builder(OvfParserContext ctx) {
         super(ctx, "Specifies the startup order of the application.");
      }

      protected void seqSchema() {
         this.seqOptMany(OVF.item());
      }

      public StartupSectionElement.Builder item(ItemElement item) {
         // A duplicate id records an error but does not stop the call. The put then replaces the
         // earlier item, so the section holds one item per id. For example, id "a" with order 1
         // and then id "a" with order 2 give one issue and a single item with order 2.
         if (this._items.containsKey(item.getId())) {
            this.addError(OvfIssue.createDuplicateIdIssue(item.getLocation(), item.getId()));
         }

         this._items.put(item.getId(), item);
         return this;
      }

      public StartupSectionElement.Builder child(Element child) {
         if (OVF.item().equals(child.getQName())) {
            // A null result from createElement adds nothing, so an item child that failed to build
            // is neither kept nor checked for a duplicate id.
            ItemElement startupItem = this.createElement(child, new ItemElement.Builder(this.getContext()));
            if (startupItem != null) {
               this.item(startupItem);
            }
         } else {
            super.child(child);
         }

         return this;
      }

      public StartupSectionElement build() throws OvfException {
         // The startup section tag is set here, so callers of build() do not need to set it.
         this.tagName(OVF.startupSection());
         return new StartupSectionElement(this);
      }

      public StartupSectionElement build(Element section) throws OvfException {
         this.checkBuildElement(section, OVF.startupSection());
         return (StartupSectionElement)super.build(section);
      }
   }

   public static class ItemElement extends Element implements StartupSection.Item {
      private static final long serialVersionUID = 1L;
      /**
       * Start actions accept only none and powerOn, while stop actions accept none, guestShutdown,
       * powerOff and suspend. Both sets are filled by the static block below, which runs after
       * these field initializers, because static initialization follows source order.
       */
      private static HashSet<String> SUPPORTED_START_ACTIONS = new HashSet<>();
      private static HashSet<String> SUPPORTED_STOP_ACTIONS;
      private final String _id;
      private final int _order;
      private final int _startDelay;
      private final boolean _waitingForGuest;
      private final String _startAction;
      private final int _stopDelay;
      private final String _stopAction;

      protected ItemElement(ItemElement.Builder builder) throws OvfException {
         super(builder);
         this._id = builder._id;
         this._order = builder._order;
         this._startDelay = builder._startDelay;
         this._startAction = builder._startAction;
         this._stopDelay = builder._stopDelay;
         this._stopAction = builder._stopAction;
         this._waitingForGuest = builder._waitingForGuest;
      }

      public String getId() {
         return this._id;
      }

      public int getOrder() {
         return this._order;
      }

      public int getStartDelay() {
         return this._startDelay;
      }

      public String getStartAction() {
         return this._startAction;
      }

      public int getStopDelay() {
         return this._stopDelay;
      }

      public String getStopAction() {
         return this._stopAction;
      }

      public boolean isWaitingForGuest() {
         return this._waitingForGuest;
      }

      /**
       * The id is ignored and every other field must equal its default. An item with order 0 and
       * nothing else set passes this test, while order 1 or waitingForGuest true fails it.
       */
      public boolean isDefaultItem() {
         if (this._order == DEFAULT_ORDER && this._startDelay == DEFAULT_START_DELAY && DEFAULT_START_ACTION.equals(this._startAction) && this._stopDelay == DEFAULT_STOP_DELAY && DEFAULT_STOP_ACTION.equals(this._stopAction) && !this._waitingForGuest) {
            return true;
         } else {
            return false;
         }
      }

      protected Element anonymize(Element.Builder builder) throws OvfException {
         Ovf OVF = Ovf.getContext();
         // The id and order are always written, because the builder has no usable default for
         // order: an order left at -1 is reported at build. The other attributes are written only
         // when they differ from the values the builder starts from, so parsing the result again
         // restores the same values.
         builder.attribute(OVF.idAttr(), this._id);
         builder.attribute(OVF.orderAttr(), Integer.toString(this._order));
         if (this._startDelay != DEFAULT_START_DELAY) {
            builder.attribute(OVF.startDelayAttr(), Integer.toString(this._startDelay));
         }

         if (!this._startAction.equals(DEFAULT_START_ACTION)) {
            builder.attribute(OVF.startActionAttr(), this._startAction);
         }

         if (this._stopDelay != DEFAULT_STOP_DELAY) {
            builder.attribute(OVF.stopDelayAttr(), Integer.toString(this._stopDelay));
         }

         if (!this._stopAction.equals(DEFAULT_STOP_ACTION)) {
            builder.attribute(OVF.stopActionAttr(), this._stopAction);
         }

         if (this._waitingForGuest) {
            builder.attribute(OVF.waitForGuestAttr(), Boolean.toString(this._waitingForGuest));
         }

         return super.anonymize(builder);
      }

      public static ItemElement.Builder builder() {
         return new ItemElement.Builder(null);
      }

      static {
         SUPPORTED_START_ACTIONS.add(Action.NONE);
         SUPPORTED_START_ACTIONS.add(Action.POWER_ON);
         SUPPORTED_STOP_ACTIONS = new HashSet<>();
         SUPPORTED_STOP_ACTIONS.add(Action.NONE);
         SUPPORTED_STOP_ACTIONS.add(Action.GUEST_SHUTDOWN);
         SUPPORTED_STOP_ACTIONS.add(Action.POWER_OFF);
         SUPPORTED_STOP_ACTIONS.add(Action.SUSPEND);
      }

      public static class Builder extends Element.Builder {
         private String _id;
         /**
          * -1 marks the order as unset, and build() reports a missing order attribute while it is
          * still negative.
          */
         private int _order = -1;
         private int _startDelay = DEFAULT_START_DELAY;
         private boolean _waitingForGuest = DEFAULT_WAITING_FOR_GUEST;
         private String _startAction = DEFAULT_START_ACTION;
         private int _stopDelay = DEFAULT_STOP_DELAY;
         private String _stopAction = DEFAULT_STOP_ACTION;

         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         protected void seqSchema() {
            this.seqNone();
         }

         public ItemElement.Builder id(String id) {
            this._id = id;
            return this;
         }

         public ItemElement.Builder order(int order) {
            this._order = order;
            return this;
         }

         public ItemElement.Builder startDelay(int delay) {
            this._startDelay = delay;
            return this;
         }

         public ItemElement.Builder startAction(String action) {
            // An unsupported action records an error but is still stored. For example,
            // startAction("powerOff") gives one issue and leaves "powerOff" on the item, so
            // isDefaultItem is false and anonymize writes the attribute.
            if (!ItemElement.SUPPORTED_START_ACTIONS.contains(action)) {
               this.addError(OvfIssue.createInvalidAttributeValueIssue(this.getLocation(), "startAction", action));
            }

            this._startAction = action;
            return this;
         }

         public ItemElement.Builder stopDelay(int delay) {
            this._stopDelay = delay;
            return this;
         }

         public ItemElement.Builder stopAction(String action) {
            if (!ItemElement.SUPPORTED_STOP_ACTIONS.contains(action)) {
               this.addError(OvfIssue.createInvalidAttributeValueIssue(this.getLocation(), "stopAction", action));
            }

            this._stopAction = action;
            return this;
         }

         public ItemElement.Builder waitingForGuest(boolean waiting) {
            this._waitingForGuest = waiting;
            return this;
         }

         public ItemElement.Builder attribute(QName name, String value) {
            // Names that OVF.contains does not accept go straight to the base builder without
            // being interpreted.
            if (!this.OVF.contains(name)) {
               super.attribute(name, value);
               return this;
            } else {
               // Dispatch on the attribute's local name; unknown names go to the base builder
               switch (name.getLocalPart()) {
               case "stopAction":
                  this.stopAction(value);
                  return this;
               case "startDelay":
                  // Numeric attributes pass through intNonNegAttrValue and the boolean through
                  // booleanAttrValue before reaching the typed setters, so the attribute text is
                  // converted before it is stored.
                  this.startDelay(this.intNonNegAttrValue(name, value));
                  return this;
               case "id":
                  this.id(value);
                  return this;
               case "order":
                  this.order(this.intNonNegAttrValue(name, value));
                  return this;
               case "stopDelay":
                  this.stopDelay(this.intNonNegAttrValue(name, value));
                  return this;
               case "startAction":
                  this.startAction(value);
                  return this;
               case "waitingForGuest":
                  this.waitingForGuest(this.booleanAttrValue(name, value));
                  return this;
               }

               // OVF attributes with a local name not matched above also reach the base builder.
               super.attribute(name, value);
               return this;
            }
         }

         public ItemElement build() throws OvfException {
            this.tagName(this.OVF.item());
            // The id must be present, and an order that stays at -1 is reported as the missing
            // required attribute "order".
            this.checkRequiredAttribute("id", this._id);
            if (this._order < 0) {
               this.addRequiredAttributeError("order");
            }

            return new ItemElement(this);
         }

         public ItemElement build(Element element) throws OvfException {
            this.checkBuildElement(element, this.OVF.item());
            return (ItemElement)super.build(element);
         }
      }
   }
}
