package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

/**
 * CpuCompatibilitySection element.
 * CPU compatibility requirements for the Virtual Machine described in the OVF package
 * Inside of VirtualSystem  and VirtualSystemCollection:
 * <pre>  &lt;element ref="CpuCompatibilitySection" minOccurs="0" maxOccurs="1"/&gt;
 * </pre>
 * <pre>   CpuCompatibilitySection:
 *     Attributes:
 *     Children:
 *       Info minOccurs="1" maxOccurs="1" http://schemas.dmtf.org/ovf/envelope/1
 *       Level minOccurs="1" maxOccurs="unbounded"
 * </pre>
 *  Like:<br>
 * <pre>  &lt;CpuCompatibilitySection&gt;
 *    &lt;ovf:Info&gt;CPU compatibility requirements&lt;/ovf:Info&gt;
 *  &lt;/CpuCompatibilitySection&gt;
 * </pre>
 * <p> Levels are keyed by vendor; a vendor may appear only once.
 */
public class CpuCompatibilitySectionElement extends SectionElement implements CpuCompatibilitySection {
	private static final long serialVersionUID = 1L;

	/**
	 * Qualified name of the CpuCompatibilitySection element.
	 */
	public static final QName SECTION_QNAME = new QName("http://www.vmware.com/schema/ovf", "CpuCompatibilitySection");
	/**
	 * Qualified name of the Level element.
	 */
	public static final QName LEVEL_QNAME = new QName("http://www.vmware.com/schema/ovf", "Level");
	private static final QName ATTR_LEVEL_QNAME = new QName("http://www.vmware.com/schema/ovf", "level");
	private static final QName ATTR_VENDOR_QNAME = new QName("http://www.vmware.com/schema/ovf", "vendor");
	private static final QName ATTR_EAX_QNAME = new QName("http://www.vmware.com/schema/ovf", "eax");
    private static final QName ATTR_EBX_QNAME = new QName("http://www.vmware.com/schema/ovf", "ebx");
    private static final QName ATTR_ECX_QNAME = new QName("http://www.vmware.com/schema/ovf", "ecx");
    private static final QName ATTR_EDX_QNAME = new QName("http://www.vmware.com/schema/ovf", "edx");
	
	// content of this section
	private final Collection<LevelElement> _levels;

	/**
	 * Creates a new CpuCompatibilitySection element with the given Builder.
	 * @param builder the Builder, must be not null.
	 * @throws OvfException may throw errors when the section creation goes wrong. 
	 */
	protected CpuCompatibilitySectionElement(final Builder builder) throws OvfException {
		super(builder);
		// At least one Level is required. This is thrown rather than recorded, so build() fails
		// outright.
		if (builder._levels.isEmpty()) {
			throw new OvfException(builder.getLocation(), OvfError.ELEMENT_REQUIRED, OvfMessage.ELEMENT_REQUIRED, LEVEL_QNAME.getLocalPart());
		}
		
		// The map values are copied in insertion order into an unmodifiable collection, so later
		// changes to the builder do not affect this element.
		_levels = Collections.unmodifiableCollection(new LinkedList<>(builder._levels.values()));
	}

	@Override
	public Collection<? extends LevelElement> getLevels() {
		return _levels;
	}

	@Override
	public void dump(final StringBuilder sb, final String indent) {
		sb.append(indent).append(toString()).append("\n");
	}
	
	@Override
	protected Element anonymize(final Element.Builder builder) throws OvfException {
		for (LevelElement level: _levels) {
			builder.child(level.anonymize());
		}
		
		return super.anonymize(builder);
	}

	/**
	 * Builder for the CpuCompatibilitySection element.
	 */
	public static class Builder extends SectionElement.Builder {
		
		private final Map<String, LevelElement> _levels;
		
		/**
		 * Creates a new Builder with the given parser context.
		 * @param ctx the parser context, must be not null.
		 */
		public Builder(final OvfParserContext ctx) {
			super(ctx, "CPU compatibility requirements");
			
			_levels = new LinkedHashMap<String, LevelElement>();
		}

		@Override
		protected void seqSchema() {
			// One or more Level children are required, and no other children are allowed after
			// them.
			seqReqMany(LEVEL_QNAME);
			seqNone();
		}
		
		/**
		 * Sets a level element.
		 * @param level the level element, must be not null.
		 * @return this builder.
		 */
		public Builder level(final LevelElement level) {
			// Levels are keyed by vendor. A level with no vendor attribute has the default "" key,
			// so two such levels count as duplicates.
			if (_levels.containsKey(level.getVendor())) {
				OvfIssue issue = OvfIssue.createDuplicateIdIssue(level.getLocation(), level.getVendor());
				this.addError(issue);
			}
			// A duplicate is reported but still replaces the earlier level. LinkedHashMap keeps
			// the first level's position, so the replacement takes its place in the order.
			_levels.put(level.getVendor(), level);
			return this;
		}
		
		@Override
		public Builder child(final Element child) {
			if (LEVEL_QNAME.equals(child.getQName())) {
				// A null result is skipped, so a Level that could not be created adds no entry.
				LevelElement levelInfo = createElement(child, new LevelElement.Builder(getContext()));
				if (levelInfo != null) {
					level(levelInfo);
				}
			}
			else {
				super.child(child);
			}
			
			return this;
		}
		
		@Override
		public CpuCompatibilitySectionElement build() throws OvfException {
			tagName(SECTION_QNAME);
			return new CpuCompatibilitySectionElement(this);
		}

		@Override
		public CpuCompatibilitySectionElement build(final Element section) throws OvfException {
			checkBuildElement(section, SECTION_QNAME);
			return (CpuCompatibilitySectionElement)super.build(section);
		}
	}
	
	/**
	 * Level element used by the CpuCompatibilitySection element.
     * <pre>   Level:
     *     Attributes:
     *        level   required, decimal, hex or octal integer
     *        vendor  optional
     *        eax, ebx, ecx, edx   register bit masks
     *     Children:
     *       None
     *   </pre>
     *   Each register bit mask consists of eight groups of four characters separated 
     *   by colons. Each character is one of 0, 1, F, H, R, T, x, X or -.
	 */
	public static class LevelElement extends Element implements Level {
		private static final long serialVersionUID = 1L;
		
		private final int _level;
		private final String _vendor;
		private final String _eax;
		private final String _ebx;
		private final String _ecx;
		private final String _edx;
		
		/**
		 * Creates a new level element with the given builder.
		 * @param builder the Builder, must be not null.
		 * @throws OvfException may throw errors or exceptions when the creation goes wrong.
		 */
		protected LevelElement(final LevelElement.Builder builder) throws OvfException {
			super(builder);
			
			_level = builder._level;
			_vendor = builder._vendor;
			_eax = builder._eax;
			_ebx = builder._ebx;
			_ecx = builder._ecx;
			_edx = builder._edx;
		}
		
		@Override
		public int getLevel() {
			return _level;
		}
		
		@Override
		public String getVendor() {
			return _vendor;
		}
		
		@Override
		public String getEax() {
			return _eax;
		}
		
		@Override
		public String getEbx() {
			return _ebx;
		}

		@Override
		public String getEcx() {
			return _ecx;
		}

		@Override
		public String getEdx() {
			return _edx;
		}

		@Override
		protected Element anonymize(final Element.Builder builder) throws OvfException {
			// The level attribute is always written, and it is 0 when the original value did not
			// parse.
			builder.attribute(ATTR_LEVEL_QNAME, Integer.toString(_level));
			// The vendor attribute is written only when non-empty, so the default "" is treated as
			// absent.
			if (_vendor != null && !_vendor.isEmpty()) {
				builder.attribute(ATTR_VENDOR_QNAME, _vendor);
			}
			if (_eax != null) {
				builder.attribute(ATTR_EAX_QNAME, _eax);
			}
			if (_ebx != null) {
				builder.attribute(ATTR_EBX_QNAME, _ebx);
			}
			if (_ecx != null) {
				builder.attribute(ATTR_ECX_QNAME, _ecx);
			}
			if (_edx != null) {
				builder.attribute(ATTR_EDX_QNAME, _edx);
			}
			
			return super.anonymize(builder);
		}

		/**
		 * Builder for Level element.
		 */
		public static class Builder extends Element.Builder {
			private Integer _level;
			/**
			 * The empty vendor is the default key for levels that have no vendor attribute.
			 */
			private String _vendor = "";
			private String _eax;
			private String _ebx;
			private String _ecx;
			private String _edx;
			
			/**
			 * Creates a new Builder with the context.
			 * @param ctx the parser context, must be not null.
			 */
			public Builder(final OvfParserContext ctx) {
				super(ctx);
			}
			
			/**
			 * Sets the level.
			 * @param level the level.
			 * @return this builder.
			 */
			public Builder level(final int level) {
				_level = level;
				return this;
			}
			
			/**
			 * Sets the level value.
			 * @param value the level value.
			 * @return this builder.
			 */
			public Builder level(final String value) {
				try {
					// Integer.decode accepts decimal, hex and octal with an optional sign. For
					// example, "10", "0xA", "#A" and "012" all give 10.
					int i = Integer.decode(value).intValue();
					level(i);
				}
				catch (NumberFormatException e) {
					this.addNotNumberAttributeValueError(ATTR_LEVEL_QNAME.getLocalPart(), value);
					// After the error is recorded, the level is set to 0 so that build() does not
					// also report the level as missing.
					level(0);
				}

				return this;
			}
			
			@Override
			protected void seqSchema() {
				seqNone();
			}
			
			/**
			 * Sets the level vendor.
			 * @param vendor the vendor; null is reported as an invalid value.
			 * @return this builder.
			 */
			public Builder vendor(final String vendor) {
				// A null vendor is reported as an invalid value but is still stored.
				if (vendor == null) this.addInvalidAttributeValueError(ATTR_VENDOR_QNAME.getLocalPart(), "null");
				_vendor = vendor;
				return this;
			}
			
			/**
			 * Sets the bit mask for the eax.
			 * @param eax the eax string.
			 * @return this builder.
			 */
			public Builder eax(final String eax) {
				// An invalid mask is reported, then stored anyway.
				validateRegisterBitMask(ATTR_EAX_QNAME, eax);
				_eax = eax;
				return this;
			}
			
			/**
			 * Sets the bit mask for the ebx.
			 * @param ebx the ebx string.
			 * @return this builder.
			 */
			public Builder ebx(final String ebx) {
                validateRegisterBitMask(ATTR_EBX_QNAME, ebx);
				_ebx = ebx;

				return this;
			}
			
			/**
			 * Sets the bit mask for the ecx.
			 * @param ecx the ecx string.
			 * @return this builder.
			 */
			public Builder ecx(final String ecx) {
				validateRegisterBitMask(ATTR_ECX_QNAME, ecx);
				_ecx = ecx;
				return this;
			}
			
			/**
			 * Sets the bit mask for the edx.
			 * @param edx the edx string.
			 * @return this builder.
			 */
			public Builder edx(final String edx) {
				validateRegisterBitMask(ATTR_EDX_QNAME, edx);
				_edx = edx;
				return this;
			}

			@Override
			public Builder attribute(final QName name, final String value) {
				if (ATTR_LEVEL_QNAME.equals(name)) {
					level(value);
				}
				else if (ATTR_VENDOR_QNAME.equals(name)) {
					vendor(value);
				}
				else if (ATTR_EAX_QNAME.equals(name)) {
					eax(value);
				}
				else if (ATTR_EBX_QNAME.equals(name)) {
					ebx(value);
				}
				else if (ATTR_ECX_QNAME.equals(name)) {
					ecx(value);
				}
				else if (ATTR_EDX_QNAME.equals(name)) {
					edx(value);
				}
				else {
					super.attribute(name, value);
				}
				return this;
			}

			@Override
			public LevelElement build() throws OvfException {
				tagName(LEVEL_QNAME);
				if (_level == null) addRequiredAttributeError(ATTR_LEVEL_QNAME.getLocalPart());
				
				return new LevelElement(this);
			}

			@Override
			public LevelElement build(final Element element) throws OvfException {
				checkBuildElement(element, LEVEL_QNAME);
				return (LevelElement)super.build(element);
			}
			
			private void validateRegisterBitMask(final QName attr, final String mask) {
				// split(":") drops trailing empty strings, so "a:b:" gives two groups. A valid
				// mask has 8 groups of 4, which is 32 characters.
				String[] bits = mask.split(":");
				if (bits.length != 8) {
					addInvalidAttributeValueError(attr.getLocalPart(), mask);
					return;
				}
				
				// each group must be four characters out of 0, 1, F, H, R, T, x, X or -
				Pattern p = Pattern.compile("[01FHRTxX\\-]{4}");
				
				for (String bit: bits){
					Matcher m = p.matcher(bit);
					if (!m.matches()){
						addInvalidAttributeValueError(attr.getLocalPart(), mask);
						return;
					}					
				}
			}
		}
		
		/**
		 * Creates a new Builder with null as parser context.
		 * @return a new Builder. 
		 */
		public static Builder newBuilder() {
			// A null context means there is no parser context for this builder.
			return new Builder(null);
		}

		/**
		 * Creates a new Builder with null as parser context.
		 * @return a new Builder. 
		 */
		public static Element.Builder builder() {
			return newBuilder();
		}
	}
	
	/**
	 * Creates a new Builder, with null as parser context.
	 * @return a new Builder.
	 */
	public static Builder newBuilder() {
		return new Builder(null);
	}

	/**
	 * Creates a new Builder, with null as parser context.
	 * @return a new Builder.
	 */
	public static Element.Builder builder() {
		return newBuilder();
	}
}
