/*
 * Represents an operating system section with a numeric type id, an optional version, an optional
 * extension-namespace osType string and a description. The nested Builder routes parsed attributes
 * and the description child into its fields, and build fills in an empty description when none was
 * given. The constructor copies those fields and turns null strings into empty ones. anonymize
 * reverses the process, writing the attributes back and leaving out the empty strings.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

public class OperatingSystemSectionElement extends SectionElement implements
      OperatingSystemSection {

   private static final long serialVersionUID = 1L;

   /**
    * Qualified name of the osType attribute in the extension namespace, kept apart from the
    * numeric OVF id attribute.
    */
   private final static QName ATTR_VMX_OSTYPE_QNAME = new QName("http://www.vmware.com/schema/ovf", "osType");

   private final int _osType;
   private final String _version;
   private final String _vmxOsType;
   private final MsgElement _description;

   protected OperatingSystemSectionElement(Builder builder) throws OvfException {
      super(builder);
      _osType = builder._osType;
      // The setters accept null, so both strings are normalized to empty here. anonymize relies on
      // this when it calls isEmpty without a null check.
      _vmxOsType = normalizeNull(builder._vmxOsType);
      _version = normalizeNull(builder._version);
      _description = builder._description;
   }

   @Override
   public int getOsType() {
      return _osType;
   }

   @Override
   public String getVmxOsType() {
      return _vmxOsType;
   }

   @Override
   public String getVersion() {
      return _version;
   }

   @Override
   public MsgElement getDescription() {
      return _description;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      final Ovf OVF = Ovf.getContext();

      // The numeric id is always written as decimal text, so 101 becomes "101". Version and
      // extension osType are written only when non-empty, so an empty value from normalizeNull
      // leaves no attribute.
      builder.attribute(OVF.idAttr(), Integer.toString(_osType));
      if (!_version.isEmpty()) {
         builder.attribute(OVF.versionAttr(), _version);
      }
      if (_description != null) {
         builder.child(_description.anonymize());
      }
      if (!_vmxOsType.isEmpty()) {
         builder.attribute(ATTR_VMX_OSTYPE_QNAME, _vmxOsType);
      }
      return super.anonymize(builder);
   }

   /**
    * Creates a new {@linkplain Builder} for
    * {@linkplain OperatingSystemSectionElement}.
    *
    * @return the new builder
    */
   public static Builder createBuilder() {
      return new Builder(null);
   }

   /**
    * Maps null to the empty string and returns any other value unchanged.
    */
   private String normalizeNull(String msg) {
      if (msg == null) {
         return "";
      }
      return msg;
   }

   public static Element.Builder builder() {
      return createBuilder();
   }

   public static class Builder extends SectionElement.Builder {

      /**
       * Boxed so that build can tell an unset id (null) from a real value such as 0.
       */
      private Integer _osType;
      private String _version = "";
      private String _vmxOsType = "";
      private MsgElement _description;

      public Builder(OvfParserContext ctx) {
         super(ctx, "The operating system installed");
      }

      @Override
      protected void seqSchema() {
         seqOpt(OVF.description());
      }

      public Builder osType(int type) {
         _osType = Integer.valueOf(type);
         return this;
      }

      public Builder vmxOsType(String vmxOsType) {
         _vmxOsType = vmxOsType;
         return this;
      }

      public Builder version(String version) {
         _version = version;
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
         if (OVF.idAttr().equals(name)) {
            // The id attribute text is converted by intAttrValue before it is stored as the type.
            osType(this.intAttrValue(name, value));
         } else if (OVF.versionAttr().equals(name)) {
            version(value);
         } else if (ATTR_VMX_OSTYPE_QNAME.equals(name)) {
            vmxOsType(value);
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
      public OperatingSystemSectionElement build() throws OvfException {
         tagName(OVF.operatingSystemSection());
         // A missing id is reported through addRequiredAttributeError; this check itself does not
         // throw.
         if (_osType == null) {
            addRequiredAttributeError("id");
         }

         // As with networks, an absent description is replaced by one built from an empty string.
         if (_description == null) {
            description("");
         }
         return new OperatingSystemSectionElement(this);
      }

      @Override
      public OperatingSystemSectionElement build(Element section) throws OvfException {
         checkBuildElement(section, OVF.operatingSystemSection());
         return (OperatingSystemSectionElement) super.build(section);
      }
   }
}
