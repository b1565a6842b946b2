/*
 * Models the IpAssignmentSection of an OVF envelope, which lists the IP protocols and assignment
 * schemes a package supports. The nested Builder receives the section's protocols and schemes
 * attributes through attribute(), splits each value into tokens, reports duplicates and, when the
 * parser context supplies allowed sets, unknown values, and keeps every token in order. build()
 * sets the section tag name, and the constructor takes immutable copies of both lists. On output,
 * getProtocols() falls back to IPv4 when none were given, while anonymize() writes back only the
 * values actually collected.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of Section IpAssignmentSection.
 */
public class IpAssignmentSectionElement extends SectionElement
      implements IpAssignmentSection {

   private static final long serialVersionUID = 1L;

   /** XML name of IpAssignmentSection. */
   public static final QName SECTION_QNAME =
         new QName("http://www.vmware.com/schema/ovf", "IpAssignmentSection");

   /** Protocol: IPv4 */
   public static final String PROTOCOL_IPV4 = "IPv4";

   /** Protocol: IPv6 */
   public static final String PROTOCOL_IPV6 = "IPv6";

   /** Default Protocol. */
   public static final String DEFAULT_PROTOCOL = PROTOCOL_IPV4;

   /** Scheme: OVFENV */
   public static final String SCHEME_OVFENV = "ovfenv";

   /** Scheme: DHCP */
   public static final String SCHEME_DHCP = "dhcp";

   /** "protocols" attribute */
   private static final QName ATTR_PROTOCOLS_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "protocols");

   /** "schemes" attribute */
   private static final QName ATTR_SCHEMES_QNAME =
      new QName("http://www.vmware.com/schema/ovf", "schemes");

   /**
    * Protocols exactly as parsed, possibly empty; getProtocols() substitutes the default only on
    * read, so anonymize() never emits a protocols attribute that was not in the input.
    */
   final private Collection<String> _protocols;
   final private Collection<String> _schemes;

   /**
    * Shared single-element unmodifiable list holding IPv4, returned whenever no protocol was
    * given.
    */
   private static final Collection<String> _defaultProtocols =
      Collections.unmodifiableCollection(Arrays.asList(DEFAULT_PROTOCOL));

   /**
    * 
    * Protected constructor
    * 
    * @param builder
    *           Builder
    * @throws OvfException
    */
   protected IpAssignmentSectionElement(Builder builder) throws OvfException {
      super(builder);
      // Copies the builder lists into new LinkedLists before wrapping them, so further calls on
      // the same builder cannot change an element already built.
      _protocols = Collections
            .unmodifiableCollection(new LinkedList<String>(builder._protocols));
      _schemes = Collections
            .unmodifiableCollection(new LinkedList<String>(builder._schemes));
   }

   /**{@inheritDoc} */
   @Override
   public Collection<String> getProtocols() {
      // An absent or blank protocols attribute leaves the list empty, and callers then see [IPv4]
      // rather than an empty collection.
      if (_protocols.isEmpty()) {
         return _defaultProtocols;
      }
      return _protocols;
   }

   /**{@inheritDoc} */
   @Override
   public Collection<String> getSchemes() {
      return _schemes;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      // Attributes are written only when values were parsed, joined by single spaces, so
      // "IPv4,IPv6" in the input comes back as "IPv4 IPv6".
      if (!_protocols.isEmpty()) {
         builder.attribute(ATTR_PROTOCOLS_QNAME, StringUtils.join(_protocols, " "));
      }
      if (!_schemes.isEmpty()) {
         builder.attribute(ATTR_SCHEMES_QNAME, StringUtils.join(_schemes, " "));
      }
      return super.anonymize(builder);
   }

   /**
    * Creates new instance of IpAssignmentSectionElement builder.
    * 
    * @return builder
    */
   public static IpAssignmentSectionElement.Builder newBuilder() {
      // With a null context, protocol() and scheme() skip the allowed-value check and report only
      // duplicates.
      return new IpAssignmentSectionElement.Builder(null);
   }

   /**
    * Polymorphic version of newBuilder(). Refer to newBuilder().
    * 
    * @return builder
    */
   public static Element.Builder builder() {
      return newBuilder();
   }

   /**
    * Builder class for IpAssignmentSectionElement.
    */
   public static class Builder extends SectionElement.Builder {

      private final List<String> _protocols = new LinkedList<String>();
      private final List<String> _schemes = new LinkedList<String>();

      /**
       * New builder.
       * 
       * @param ctx
       *           context; may be null
       */
      public Builder(OvfParserContext ctx) {
         super(ctx, "Supported IP assignment schemes");
      }

      /**{@inheritDoc} */
      @Override
      protected void seqSchema() {
         // The section declares no child elements in its sequence.
         seqNone();
      }

      /**
       * Adds new Protocols. Values will be checked for OVF compliance and
       * added
       * to Protocol list.
       * 
       * @param values
       *           protocols, separated by commas or whitespace
       * @return this builder
       */
      @SuppressWarnings("unchecked")
      public IpAssignmentSectionElement.Builder protocol(String values) {
         // Null, empty or whitespace-only input adds nothing and reports nothing.
         if (StringUtils.isBlank(values)) {
            return this;
         }
         Set<String> validProtocols = null;
         OvfParserContext ctx = getContext();
         // The allowed set is read only when the context supports the IP_ASSIGNMENT_PROTOCOLS
         // property; otherwise validProtocols stays null and any token is accepted.
         if (ctx != null
            && ctx.isPropertySupported(OvfParserFactory.IP_ASSIGNMENT_PROTOCOLS)) {
            validProtocols =
               (Set<String>) ctx.getProperty(OvfParserFactory.IP_ASSIGNMENT_PROTOCOLS);
         }
         // Trims, then splits on a comma or whitespace with any surrounding whitespace, e.g.
         // " IPv4 ,IPv6" gives "IPv4" and "IPv6".
         for (String protocol : values.trim().split("\\s*(,|\\s)\\s*")) {
            // Tokens are compared with everything already collected, including values from earlier
            // protocol() calls; a repeat is reported as a duplicate and not also checked against
            // the allowed set, so "IPv4 IPv4" gives one duplicate error.
            if (_protocols.contains(protocol)) {
               OvfIssue issue =
                  OvfIssue.createDuplicateIdIssue(getLocation(), protocol);
               addError(issue);
            } else if (validProtocols != null && !validProtocols.contains(protocol)) {
               addInvalidAttributeValueError(ATTR_PROTOCOLS_QNAME.getLocalPart(), protocol);
            }
            // Every token is kept, even one just reported as duplicate or invalid, so the list may
            // hold repeats or unknown values alongside the reported errors.
            _protocols.add(protocol);
         }
         return this;
      }

      /**
       * Adds new Schemes. Values will be checked for OVF compliance and added
       * to Scheme list.
       * 
       * @param values
       *           schemes, separated by commas or whitespace
       * @return this builder
       */
      @SuppressWarnings("unchecked")
      public IpAssignmentSectionElement.Builder scheme(String values) {
        if (StringUtils.isBlank(values)) {
           return this;
        }
        Set<String> validSchemes = null;
        OvfParserContext ctx = getContext();
        if (ctx != null
              && ctx
                    .isPropertySupported(OvfParserFactory.IP_ASSIGNMENT_SCHEMES)) {
           validSchemes =
                 (Set<String>) ctx
                       .getProperty(OvfParserFactory.IP_ASSIGNMENT_SCHEMES);
        }
        // Same trimming and comma-or-whitespace split as protocol(), with the same rules: repeats
        // reported as duplicates, values outside the context's IP_ASSIGNMENT_SCHEMES set reported,
        // all tokens kept.
        for (String scheme : values.trim().split("\\s*(,|\\s)\\s*")) {
           if (_schemes.contains(scheme)) {
              OvfIssue issue =
                    OvfIssue.createDuplicateIdIssue(getLocation(), scheme);
              addError(issue);
           } else if (validSchemes != null && !validSchemes.contains(scheme)) {
              addInvalidAttributeValueError(ATTR_SCHEMES_QNAME.getLocalPart(),
                    scheme);
           }
           _schemes.add(scheme);
        }
        return this;
     }

      /**{@inheritDoc} */
      @Override
      public IpAssignmentSectionElement.Builder attribute(QName name,
            String value) {
         // QName equality compares namespace URI and local part, so a protocols or schemes
         // attribute without this section's namespace falls through to super.attribute().
         if (ATTR_PROTOCOLS_QNAME.equals(name)) {
            protocol(value);
         } else if (ATTR_SCHEMES_QNAME.equals(name)) {
            scheme(value);
         } else {
            super.attribute(name, value);
         }
         return this;
      }

      /**{@inheritDoc} */
      @Override
      public IpAssignmentSectionElement build() throws OvfException {
         // The tag name is set before construction so the element always carries SECTION_QNAME.
         tagName(SECTION_QNAME);
         return new IpAssignmentSectionElement(this);
      }

      /**{@inheritDoc} */
      @Override
      public IpAssignmentSectionElement build(Element section)
            throws OvfException {
         // Checks the input element's name against SECTION_QNAME before the generic build path,
         // whose result is cast to this section type.
         checkBuildElement(section, SECTION_QNAME);
         IpAssignmentSectionElement sect =
               (IpAssignmentSectionElement) super.build(section);
         return sect;
      }
   }
}
