/*
 * Holds a network section as an unchangeable list of named networks, each with an optional
 * localized description. Parsing goes through the nested builders: the section builder's child
 * method turns each network child into a NetworkElement through that element's own builder and
 * collects them by name, and build then freezes them into the section. Attribute and child calls
 * therefore have to come before build. The anonymize overrides go the other way, adding anonymized
 * copies of the stored networks and descriptions to the supplied builder before the superclass
 * completes the element.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * This class represents the usual implementation of the
 * {@linkplain NetworkSection NetworkSection}.
 *
 */
public class NetworkSectionElement extends SectionElement implements
      NetworkSection {

   private static final long serialVersionUID = 1L;

   /**
    * Snapshot of the builder's networks in first-insertion order; the values are copied into a new
    * list, so later changes to the builder's map do not reach it.
    */
   private final Collection<NetworkElement> _networks;

   protected NetworkSectionElement(Builder builder) throws OvfException {
      super(builder);
      _networks = Collections.unmodifiableCollection(
            new LinkedList<NetworkElement>(builder._networks.values()));
   }


   @Override
   public Collection<? extends NetworkElement> getNetworks() {
      return _networks;
   }


   @Override
   public boolean hasNetwork(String name) {
      // Linear scan using case-sensitive String.equals on each stored name; it returns on the
      // first match.
      for (NetworkElement network : _networks) {
         if (network.getName().equals(name)) {
            return true;
         }
      }
      return false;
   }


   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }


   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      // Each network is anonymized on its own and attached as a child in collection order, before
      // the superclass completes the section element.
      for (final NetworkElement network : _networks) {
         builder.child(network.anonymize());
      }
      return super.anonymize(builder);
   }


   /**
    * Creates a new {@linkplain Builder} for
    * {@linkplain NetworkSectionElement}.
    *
    * @return the new builder
    */
   public static Builder createBuilder() {
      // Passes a null parser context, whereas the handler path supplies the parser's context to
      // the builder.
      return new Builder(null);
   }


   public static Element.Builder builder() {
      return createBuilder();
   }

   public static class Builder extends SectionElement.Builder {
      /**
       * Keyed by network name. LinkedHashMap keeps first-insertion order, and replacing an
       * existing key keeps that key's original position: adding A, B, then another A yields
       * [A(second), B].
       */
      private final Map<String, NetworkElement> _networks = new LinkedHashMap<String, NetworkElement>();

      public Builder(OvfParserContext ctx) {
         super(ctx, "The list of logical networks");
      }

      @Override
      protected void seqSchema() {
         seqOptMany(OVF.network());
      }

      /**
       * Adds a network; a network with an already used name is reported as
       * a duplicate and replaces the earlier one.
       *
       * @param network the network to add
       * @return the same builder
       */
      public Builder network(NetworkElement network) {
         // A duplicate name is only recorded as an error. The new network still overwrites the old
         // one below, so the section ends with one entry per name.
         if (_networks.containsKey(network.getName())) {
            OvfIssue issue = OvfIssue.createDuplicateIdIssue(network.getLocation(), network.getName());
            this.addError(issue);
         }
         _networks.put(network.getName(), network);
         return this;
      }

      @Override
      public Builder child(Element child) {
         // Only network children are intercepted. Each is built with a NetworkElement.Builder that
         // shares this builder's context, and a null result from createElement is dropped rather
         // than added.
         if (OVF.network().equals(child.getQName())) {
            NetworkElement networkInfo = this.createElement(child,
                  new NetworkElement.Builder(getContext()));
            if (networkInfo != null) {
               network(networkInfo);
            }
         } else {
            super.child(child);
         }
         return this;
      }

      @Override
      public NetworkSectionElement build() throws OvfException {
         // The tag name is fixed to the network section name here instead of being taken from
         // input.
         tagName(OVF.networkSection());
         return new NetworkSectionElement(this);
      }

      @Override
      public NetworkSectionElement build(Element section) throws OvfException {
         // Checks the element against the network section tag before delegating to the generic
         // build, whose result is cast to this type.
         checkBuildElement(section, OVF.networkSection());
         return (NetworkSectionElement) super.build(section);
      }
   }

   public static class NetworkElement extends Element
         implements
         NetworkSection.Network {
      private static final long serialVersionUID = 1L;
      private final String _name;
      private final MsgElement _description;


      protected NetworkElement(Builder builder) throws OvfException {
         super(builder);
         _name = builder._name;
         _description = builder._description;
      }


      @Override
      public String getName() {
         return _name;
      }


      @Override
      public MsgElement getDescription() {
         return _description;
      }


      @Override
      protected Element anonymize(Element.Builder builder) throws OvfException {
         // The name is always written back as an attribute, while the description is added only
         // when present.
         builder.attribute(Ovf.getContext().nameAttr(), _name);
         if (_description != null) {
            builder.child(_description.anonymize());
         }
         return super.anonymize(builder);
      }


      /**
       * Creates a new {@linkplain Builder} for {@linkplain NetworkElement}.
       *
       * @return the new builder
       */
      public static Builder createBuilder() {
         return new Builder(null);
      }


      public static Element.Builder builder() {
         return createBuilder();
      }

      public static class Builder extends Element.Builder {

         private String _name;
         private MsgElement _description;

         public Builder(OvfParserContext ctx) {
            super(ctx);
         }


         @Override
         protected void seqSchema() {
            seqOpt(OVF.description());
         }


         public Builder name(String name) {
            _name = name;
            return this;
         }


         public Builder description(MsgElement description) {
            _description = description;
            return this;
         }


         public Builder description(String description) {
            MsgElement msg = createMsgElement(OVF.description(), description);
            if (msg != null) {
               description(msg);
            }
            return this;
         }


         @Override
         public Builder attribute(QName name, String value) {
            // The name attribute is stored in the field instead of going to the generic attribute
            // handling.
            if (OVF.nameAttr().equals(name)) {
               name(value);
            } else {
               super.attribute(name, value);
            }
            return this;
         }


         @Override
         public Builder child(Element child) {
            if (OVF.description().equals(child.getQName())) {
               MsgElement msg = createElement(child,
                     new MsgElement.Builder(getContext()));
               if (msg != null) {
                  description(msg);
               }
            } else {
               super.child(child);
            }
            return this;
         }


         @Override
         public NetworkElement build() throws OvfException {
            tagName(OVF.network());
            // The name is checked before building. A missing description is replaced with one
            // built from an empty string, so getDescription is non-null unless createMsgElement
            // returns null.
            checkRequiredAttributeNonEmpty("name", _name);
            if (_description == null) {
               description("");
            }
            return new NetworkElement(this);
         }


         @Override
         public NetworkElement build(Element element) throws OvfException {
            checkBuildElement(element, OVF.network());
            return (NetworkElement) super.build(element);
         }
      }
   }
}
