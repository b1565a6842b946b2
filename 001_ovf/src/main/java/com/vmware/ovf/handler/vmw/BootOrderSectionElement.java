package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import java.util.Set;

import javax.xml.namespace.QName;

/**
 * BootOrderSection element. This section is defined by the VMWare 
 * extensions. It allows to change the boot order of the readers for deploying
 * Virtual Machines.
 * Inside of VirtualSystem and VirtualSystemCollection:
 * <pre> &lt;xsd:element ref="BootOrderSection" minOccurs="0" maxOccurs="1"/&gt;  
 * Like:
 * &lt;BootOrderSection type="cdrom"&gt;
    &lt;ovf:Info&gt;Virtual hardware device boot order&lt;/ovf:Info&gt;
  &lt;/BootOrderSection&gt;
</pre>
 * <pre>
 *   BootOrderSection:
 *     Attributes:
 *       type="xsd:string" use="required" 
 *       instanceId="xsd:string" use="optional"
 *     Children:
 *       ovf:Info minOccurs="1" maxOccurs="1"
 *       -            
 *       any::##other namespace=##other processContents="lax" minOccurs="0" maxOccurs="unbounded"
 * </pre>
 */
public class BootOrderSectionElement extends SectionElement implements BootOrderSection {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Qualified name of the BootOrderSection element.
	 */
	public static final QName SECTION_QNAME = new QName("http://www.vmware.com/schema/ovf", "BootOrderSection");
	/**
	 * Qualified name of the type attribute.
	 */
	public static final QName ATTR_TYPE_QNAME = new QName("http://www.vmware.com/schema/ovf", "type");
	/**
	 * Qualified name of the instanceId attribute.
	 */
	public static final QName ATTR_INSTANCE_ID_QNAME = new QName("http://www.vmware.com/schema/ovf", "instanceId");
	
	// For easier access to section's content those are defined as static Strings.
	/**
	 * Represents a CDROM configuration.
	 */
	public static final String VMW_TYPE_CDROM = "cdrom";
	/**
	 * Represents a floppy driver configuration.
	 */
	public static final String VMW_TYPE_FLOPPY = "floppy";
	/**
	 * Represents a network configuration.
	 */
	public static final String VMW_TYPE_NET = "net";
	/**
	 * Represents a disk drive configuration.
	 */
	public static final String VMW_TYPE_DISK = "disk";
	
	// Section's content
	private final String _type;
	private final String _instanceId;

	/**
	 * Creates a new BootOrderSection element with the given Builder
	 * @param builder the Builder, must be not null
	 * @throws OvfException may throw errors or exceptions when the construction goes wrong
	 */
	protected BootOrderSectionElement(final Builder builder) throws OvfException {
		// The base builder is handled first; only the two attributes held by this class are copied
		// after it.
		super(builder);
		
		_type = builder._type;
		_instanceId = builder._instanceId;
	}
	
	@Override
	public String getType() {
		return _type;
	}

	@Override
	public String getInstanceId() {
		return _instanceId;
	}

	@Override
	public void dump(final StringBuilder sb, final String indent) {
		sb.append(indent).append(toString()).append("\n");
	}

	@Override
	protected Element anonymize(final Element.Builder builder) throws OvfException {
		builder.attribute(ATTR_TYPE_QNAME, _type);
		// The instanceId attribute is left out only when null. An empty string is still written.
		if ((_instanceId != null)) {
			builder.attribute(ATTR_INSTANCE_ID_QNAME, _instanceId);  
		}
		return super.anonymize(builder);
	}

	/**
	 * Builder for the BootOrderSection element 
	 */
	public static class Builder extends SectionElement.Builder {
		private String _type;
		private String _instanceId;
		
		/**
		 * Creates a new Builder with the given context.
		 * @param ctx the OVF parser context, must be not null.
		 */
		public Builder(final OvfParserContext ctx) {
			// Supplies the default Info text for this section.
			super(ctx, "Virtual hardware device boot order");
		}

		@Override
		protected void seqSchema() {
			// Only optional elements from other namespaces are accepted as children.
			seqAnyNotRequired();
		}

		/**
		 * Set type of the BootOrderSection element. Supported values are "floppy", "disk", "cdrom" and "net".
		 * @param type the type of the BootOrderSection.
		 * @return this builder.
		 */
		@SuppressWarnings("unchecked")		
		public Builder type(final String type) {
			// first check from context property if given.
			final OvfParserContext ctx = getContext();
			// The boot device type list is checked only when a context exists and supports the
			// property. Builders from newBuilder() have a null context, so they skip this check.
			if ((ctx != null) && ctx.isPropertySupported(OvfParserFactory.BOOT_DEVICE_TYPES)) {
				Set<String> types = (Set<String>) getContext().getProperty(OvfParserFactory.BOOT_DEVICE_TYPES);
				if (!types.contains(type)) {
					this.addInvalidAttributeValueError(ATTR_TYPE_QNAME.getLocalPart(), type);
				}
			}
			// The type is stored even when rejected. This lets build() report any instanceId
			// problems for it as well.
			this._type = type;
			return this;
		}

		/**
		 * Sets the instance ID.
		 * Must be set if <b>type</b> is "disk" or "net".
		 * Must NOT be set if <b>type</b> is "floppy" or "cdrom". 
		 * @param instanceId the instanceId to set
		 * @return this builder.
		 */
		public Builder instanceId(final String instanceId) {
			this._instanceId = instanceId;
			return this;
		}
		
		@Override
		public Builder attribute(final QName name, final String value) {
			// The type and instanceId attributes go to their setters, so they get the same checks.
			// Any other attribute goes to the superclass.
			if (ATTR_TYPE_QNAME.equals(name)) {
				type(value);
			}
			else if (ATTR_INSTANCE_ID_QNAME.equals(name)) {
				instanceId(value);
			}
			else {
				super.attribute(name, value);
			}
			return this;
		}		
		
		@Override
		public BootOrderSectionElement build() throws OvfException {
			tagName(SECTION_QNAME);
			// The type attribute is required. It is checked before the instanceId rules, which
			// depend on it.
			checkRequiredAttribute(ATTR_TYPE_QNAME.getLocalPart(), _type);
			
			// additional checks for instanceId.
			if ((_instanceId != null) && !_instanceId.isEmpty() && (VMW_TYPE_FLOPPY.equals(_type) || VMW_TYPE_CDROM.equals(_type))) {
				// An empty instanceId counts as absent. Floppy and cdrom must not name a device,
				// so any non-empty value is an error.
				this.addInvalidAttributeValueError(ATTR_INSTANCE_ID_QNAME.getLocalPart(), _instanceId);
			}
			else if ((_instanceId == null || _instanceId.isEmpty()) && (VMW_TYPE_DISK.equals(_type) || VMW_TYPE_NET.equals(_type))) {
				// Disk and net must name a device. The issue reports the type that made instanceId
				// required. An unknown type passes both checks here; the handler's validate
				// reports it later.
				OvfIssue issue = new OvfIssue(getLocation(), OvfError.ATTRIBUTE_REQUIRED, OvfMessage.ATTRIBUTE_REQUIRED_IF_SET, ATTR_INSTANCE_ID_QNAME.getLocalPart(), _type);
				this.addError(issue);
			}
			
			// Errors are recorded on the builder, and the element is still constructed.
			return new BootOrderSectionElement(this);
		}

		@Override
		public BootOrderSectionElement build(final Element section) throws OvfException {
			checkBuildElement(section, SECTION_QNAME);
			return (BootOrderSectionElement)super.build(section);			
		}
	}	
	
	/**
	 * Creates a new Builder instance with null as parser context.
	 * @return a new Builder instance. 
	 */
	public static Builder newBuilder() {
		// A null context turns off the bootDeviceTypes property check in type().
		return new Builder(null);
	}

	/**
	 * Creates a new Builder instance with null as parser context.
	 * @return a new Builder instance. 
	 */
	public static Element.Builder builder() {
		return newBuilder();
	}
}
