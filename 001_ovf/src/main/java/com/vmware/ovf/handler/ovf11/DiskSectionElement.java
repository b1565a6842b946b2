/*
 * Models the OVF 1.x DiskSection and its Disk entries as immutable elements built through nested
 * builders. While parsing, DiskSectionElement.Builder receives child elements and turns each
 * ovf:Disk into a DiskElement through DiskElement.Builder. That builder routes each OVF attribute
 * to a typed setter, and its build() cross-checks the values and records errors or warnings. The
 * section builder then checks each new disk against the disks added before it for duplicate ids
 * and parent references, so a parent disk must come before its children. anonymize() walks the
 * same structure back into generic element builders and writes capacity in bytes.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.util.CimUnitParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskSectionElement extends SectionElement implements DiskSection {

   /**
    * Logs unit strings that CimUnitParser rejects in DiskElement.Builder.allocationUnit.
    */
   private static Logger _logger = LoggerFactory.getLogger(DiskSectionElement.class);

   private static final long serialVersionUID = 1L;

   /**
    * Matches a whole value of the form "${name}" whose name has no whitespace, and captures the
    * name. For "${diskSize}", group 1 is "diskSize". "${ disk }" does not match, so
    * capacity(String) parses it as a number instead.
    */
   static final Pattern propertyPattern = Pattern.compile("^\\$\\{(\\S+)\\}$");

   /**
    * Disks in the order they were added to the builder.
    */
   private final Collection<DiskElement> _disks;

   protected DiskSectionElement(Builder builder) throws OvfException {
      super(builder);

      // The copy detaches the section from its builder, so disks added to the builder later do not
      // show up here. The unmodifiable wrapper blocks changes through getDisks and keeps insertion
      // order.
      _disks = Collections.unmodifiableCollection(new ArrayList<DiskElement>(builder._disks));
   }

   @Override
   public Collection<? extends DiskElement> getDisks() {
      return _disks;
   }

   @Override
   public DiskElement getDisk(String diskId) {
      // Linear scan that returns the first disk whose id equals diskId, or null when none matches;
      // hasDisk relies on that null. The builder reports duplicate ids but still keeps the disk,
      // so a later duplicate is never returned here.
      for (DiskElement disk : _disks) {
         if (disk.getDiskId().equals(diskId)) {
            return disk;
         }
      }

      return null;
   }

   @Override
   public boolean hasDisk(String diskId) {
      return getDisk(diskId) != null;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      // Each disk is anonymized and attached as a child before the superclass handles the
      // section's own content.
      for (DiskElement disk : _disks) {
         builder.child(disk.anonymize());
      }

      return super.anonymize(builder);
   }

   /**
    * Class DiskSectionElement.Builder
    */
   public static class Builder extends SectionElement.Builder {

      /**
       * Disks accepted so far, in arrival order; disk() checks each new disk only against this
       * list.
       */
      private final List<DiskElement> _disks = new ArrayList<DiskElement>();

      /**
       * Constructor
       */
      public Builder(OvfParserContext ctx) {
         super(ctx, "List of the virtual disks");
      }

      @Override
      protected void seqSchema() {
         seqOptMany(OVF.disk());
      }

      /**
       * Returns the first disk already added with the given id, or null.
       */
      private DiskElement lookupDisk(String id) {
         for (DiskElement di : _disks) {
            if (di.getDiskId().equals(id)) { return di; }
         }

         return null;
      }

      /**
       * Problems are recorded as errors, but the disk is always added, so the section is still
       * built with every disk. A parentRef is looked up only among earlier disks, so a parent
       * listed after its child is reported as not defined.
       */
      public Builder disk(DiskElement disk) {
         if (lookupDisk(disk.getDiskId()) != null) {
            OvfIssue issue = OvfIssue.createDuplicateIdIssue(disk.getLocation(), disk.getDiskId());
            addError(issue);
         }

         if (disk.getParentRef() != null) {
            DiskElement parentdisk = lookupDisk(disk.getParentRef());
            if (parentdisk == null) {
               OvfIssue issue = new OvfIssue(disk.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.DISK_SECTION_PARENT_NOT_DEFINED);
               addError(issue);
            } else if (parentdisk.getCapacityInBytes() != disk.getCapacityInBytes()) {
               OvfIssue issue = new OvfIssue(disk.getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.DISK_SECTION_PARENT_CAPACITY_MISMATCH);
               addError(issue);
            }
         }

         _disks.add(disk);

         return this;
      }

      @Override
      public Builder child(Element child) {
         // Only ovf:Disk children become DiskElements; any other child goes to
         // SectionElement.Builder.
         if (OVF.disk().equals(child.getQName())) {
            DiskElement diskInfo = createElement(child, new DiskElement.Builder(getContext()));
            // A null result from createElement leaves the disk out of the section, so no duplicate
            // or parent checks run for it.
            if (diskInfo != null) {
               disk(diskInfo);
            }
         } else {
            super.child(child);
         }

         return this;
      }

      @Override
      public DiskSectionElement build() throws OvfException {
         // Sets the tag to ovf:DiskSection, so a section assembled from setters carries the right
         // element name.
         tagName(OVF.diskSection());
         return new DiskSectionElement(this);
      }

      @Override
      public DiskSectionElement build(Element section) throws OvfException {
         // Verifies that the element is an ovf:DiskSection before the superclass builds it; the
         // cast relies on build() returning a DiskSectionElement.
         checkBuildElement(section, OVF.diskSection());
         return (DiskSectionElement) super.build(section);
      }
   }

   /**
    * Uses no parser context, so disks this builder creates from child elements get none either and
    * skip the DISK_FORMATS check.
    */
   public static Builder newBuilder() {
      return new Builder(null);
   }

   public static Element.Builder builder() {
      return newBuilder();
   }

   /**
    * Class DiskElement
    */
   public static class DiskElement extends Element implements Disk {

      private static final long serialVersionUID = 1L;

      /**
       * Sentinel for a missing or property-based capacity. getCapacityInBytes then yields a
       * negative value, -1 times the allocation unit.
       */
      public static final long CAPACITY_NOT_SPECIFIED = -1L;
      /**
       * Sentinel for a populatedSize that was not given, or that build() dropped because fileRef
       * is missing.
       */
      public static final long POPULATED_SIZE_NOT_SPECIFIED = -1L;

      private final String _diskId;

      /** Storage capacity */
      private final long _capacity;

      /** ovf:capacity attribute can be specified as property reference. In that case _capacityProperty is set */
      private final String _capacityProperty;

      /** allocationUnit is the scaling factor (capacity is multiplied by allocationUnit to get the Actual size) */
      private final long _allocationUnit;

      /**
       * Compared directly against capacity in bytes and never scaled by the allocation unit.
       */
      private final long _populatedSize;
      /**
       * Null when the attribute is absent or empty.
       */
      private final String _fileRef;
      /**
       * Id of the parent disk; the section builder checks it against earlier disks.
       */
      private final String _parentRef;
      /**
       * Kept even when the context's DISK_FORMATS check rejects it.
       */
      private final String _format;

      protected DiskElement(Builder builder) throws OvfException {
         super(builder);

         _diskId = builder._diskId;
         _allocationUnit = builder._allocationUnit;
         _capacity = builder._capacity;
         _capacityProperty = builder._capacityProperty;
         _populatedSize = builder._populatedSize;
         _parentRef = builder._parentRef;
         _fileRef = builder._fileRef;
         _format = builder._format;
      }

      @Override
      public String getDiskId() {
         return _diskId;
      }

      @Override
      public long getCapacityInBytes() {
         // Scales the raw capacity by the allocation unit; for example, capacity 4 with unit 1024
         // gives 4096. build() records an error when a positive product overflows, but the element
         // is still created.
         return _capacity * _allocationUnit;
      }

      @Override
      public String getCapacityProperty() {
         return _capacityProperty;
      }

      @Override
      public long getAllocationUnit() {
         return _allocationUnit;
      }

      @Override
      public long getPopulatedSize() {
         return _populatedSize;
      }

      @Override
      public String getFileRef() {
         return _fileRef;
      }

      @Override
      public String getParentRef() {
         return _parentRef;
      }

      @Override
      public String getFormat() {
         return _format;
      }

      @Override
      protected Element anonymize(Element.Builder builder) throws OvfException {
         Ovf OVF = Ovf.getContext();

         builder.attribute(OVF.diskIdAttr(), _diskId);
         // Capacity is always written in bytes with unit "byte". A disk given as 4 with unit 1024
         // is written as capacity 4096, so its size is unchanged.
         builder.attribute(OVF.capacityAllocationUnitsAttr(), "byte");
         if (_capacityProperty != null) {
            // A property reference is written back in its "${name}" form instead of as a number.
            builder.attribute(OVF.capacityAttr(), "${" + _capacityProperty + "}");
         } else if (_capacity != CAPACITY_NOT_SPECIFIED) {
            builder.attribute(OVF.capacityAttr(), Long.toString(_capacity * _allocationUnit));
         }

         // Optional attributes are written only when set, so sentinels and nulls never reach the
         // output.
         if (_populatedSize != POPULATED_SIZE_NOT_SPECIFIED) {
            builder.attribute(OVF.populatedSizeAttr(), Long.toString(_populatedSize));
         }

         if (_fileRef != null) {
            builder.attribute(OVF.fileRefAttr(), _fileRef);
         }
         if (_format != null) {
            builder.attribute(OVF.formatAttr(), _format);
         }
         if (_parentRef != null) {
            builder.attribute(OVF.parentRefAttr(), _parentRef);
         }

         return super.anonymize(builder);
      }

      /**
       * Class DiskElement.Builder
       */
      public static class Builder extends Element.Builder {

         private String _diskId;
         /**
          * -1 equals CAPACITY_NOT_SPECIFIED, which build() treats as a missing capacity.
          */
         private long _capacity = -1;
         private String _capacityProperty;
         /**
          * 1 keeps the capacity in bytes when capacityAllocationUnits is absent.
          */
         private long _allocationUnit = 1;
         /**
          * -1 equals POPULATED_SIZE_NOT_SPECIFIED.
          */
         private long _populatedSize = -1;
         private String _fileRef;
         private String _parentRef;
         private String _format;

         /**
          * Constructor
          */
         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         @Override
         protected void seqSchema() {
            seqNone();
         }

         public Builder diskId(String diskId) {
            _diskId = diskId;
            return this;
         }

         /**
          * When CimUnitParser rejects the string, an error is recorded and the previous unit (1 by
          * default) is kept, so the capacity stays unscaled.
          */
         public Builder allocationUnit(String unitDef) {
            try {
               _allocationUnit = CimUnitParser.parseUnitDef(unitDef, CimUnitParser.BASEUNIT_BYTE);
            } catch (NumberFormatException nfe) {
               _logger.debug("error pasing unit {0}: {1}", unitDef, nfe);
               addInvalidAttributeValueError("capacityAllocationUnits", unitDef);
            }

            return this;
         }

         public Builder capacity(long capacity) {
            // A negative capacity is reported and clamped to 0 instead of being rejected. In every
            // case a prior property reference is cleared.
            if (capacity < 0) {
               addNegativeAttributeValueError("capacity", capacity);
               capacity = 0;
            }

            _capacity = capacity;
            _capacityProperty = null;

            return this;
         }

         public Builder capacity(String lookup) {
            // A "${name}" value stores the property name and resets the numeric capacity to the
            // sentinel. Any other value goes to longNonNegAttrValue.
            Matcher m = propertyPattern.matcher(lookup);
            if (m.matches()) {
               _capacityProperty = m.group(1);
               _capacity = CAPACITY_NOT_SPECIFIED;
            } else {
               _capacity = longNonNegAttrValue(OVF.capacityAttr(), lookup);
            }

            return this;
         }

         public Builder populatedSize(long size) {
            // A negative size is reported and clamped to 0. Because 0 differs from the -1
            // sentinel, build() treats the size as given.
            if (size < 0) {
               addNegativeAttributeValueError("populatedSize", size);
               size = 0;
            }

            _populatedSize = size;

            return this;
         }

         public Builder fileRef(String fileRef) {
            // Null or empty values are ignored and leave fileRef at its earlier value, so an empty
            // attribute counts as absent in build().
            if (StringUtils.isNotEmpty(fileRef)) {
               _fileRef = fileRef;
            }

            return this;
         }

         public Builder parentRef(String parentRef) {
            _parentRef = parentRef;
            return this;
         }

         public Builder format(String format) {
            OvfParserContext ctx = getContext();
            // The check runs only when a context exists and supports DISK_FORMATS. A value outside
            // the set gets an error but is still stored.
            if (ctx != null && ctx.isPropertySupported(OvfParserFactory.DISK_FORMATS)) {
               @SuppressWarnings("unchecked")
               Set<String> formats = (Set<String>) getContext().getProperty(OvfParserFactory.DISK_FORMATS);
               if (!formats.contains(format)) {
                  addInvalidAttributeValueError("format", format);
               }
            }

            _format = format;

            return this;
         }

         @Override
         public Builder attribute(QName name, String value) {
            // Attributes outside the OVF namespace go straight to the superclass.
            if (!OVF.contains(name)) {
               super.attribute(name, value);
               return this;
            }

            // Known OVF attributes are routed by local name to their setters, and populatedSize is
            // first parsed with longAttrValue. OVF attributes not listed here fall through to the
            // superclass.
            switch (name.getLocalPart()) {
               case "diskId":
                  diskId(value);
                  return this;
               case "capacityAllocationUnits":
                  allocationUnit(value);
                  return this;
               case "capacity":
                  capacity(value);
                  return this;
               case "populatedSize":
                  populatedSize(longAttrValue(name, value));
                  return this;
               case "fileRef":
                  fileRef(value);
                  return this;
               case "parentRef":
                  parentRef(value);
                  return this;
               case "format":
                  format(value);
                  return this;
            }

            super.attribute(name, value);
            return this;
         }

         @Override
         public DiskElement build() throws OvfException {
            // Validation only records issues, so a DiskElement is returned even when errors were
            // added.
            tagName(OVF.disk());

            checkRequiredAttributeNonEmpty("diskId", _diskId);
            // Capacity is required unless it was given as a property reference.
            if ((_capacityProperty == null) && (_capacity == -1)) {
               addRequiredAttributeError("capacity");
            }
            // Catches overflow when a positive capacity's byte product does not fit in a long or
            // wraps to zero or below. Capacity 2^62 with unit 4 gives 0, and 2^62+1 gives 4.
            if (_capacity > 0
                  && (Math.multiplyHigh(_capacity, _allocationUnit) != 0 || _capacity * _allocationUnit <= 0)) {
               OvfIssue issue = new OvfIssue(getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_TOO_LARGE,
                     _capacity, "capacity");
               addError(issue);
            }
            // A parentRef also requires a non-empty fileRef.
            if (_parentRef != null) {
               checkRequiredAttributeNonEmpty("parentRef", _parentRef);
               checkRequiredAttributeNonEmpty("fileRef", _fileRef);
            }

            // A disk with a file must have a format and a numeric capacity, and its populatedSize
            // must not exceed the capacity in bytes. With capacity 10 and unit 1024 (10240 bytes),
            // 10240 passes and 10241 is an error.
            if (_fileRef != null) {
               checkRequiredAttributeNonEmpty("format", _format);

               if (_capacityProperty != null) {
                  addInvalidAttributeValueError("capacity", _capacityProperty);
               }

               if (_populatedSize > _capacity * _allocationUnit) {
                  OvfIssue issue = new OvfIssue(getLocation(), OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_LTE,
                        _populatedSize, "populatedSize", _capacity);
                  addError(issue);
               }
            } else {
               // _fileRef == null

               // A parentRef without a fileRef was already recorded as an error above.
               assert (_parentRef == null || hasErrors());
               // Without a file, format and populatedSize are dropped with warnings rather than
               // errors, so the built disk reports both as unset.
               if (_format != null) {
                  OvfIssue issue = new OvfIssue(getLocation(), OvfError.ATTRIBUTE_ILLEGAL,
                        OvfMessage.ATTRIBUTE_ILLEGAL_IF_NOT_SET, "format", "fileRef");
                  addWarning(issue);
                  _format = null;
               }

               if (_populatedSize != -1) {
                  OvfIssue issue = new OvfIssue(getLocation(), OvfError.ATTRIBUTE_ILLEGAL,
                        OvfMessage.ATTRIBUTE_ILLEGAL_IF_NOT_SET, "populatedSize", "fileRef");
                  addWarning(issue);
                  _populatedSize = -1;
               }
            }

            return new DiskElement(this);
         }

         @Override
         public DiskElement build(Element element) throws OvfException {
            // Confirms that the element is an ovf:Disk before the superclass builds it.
            checkBuildElement(element, OVF.disk());
            return (DiskElement) super.build(element);
         }
      }

      /**
       * Uses no parser context, so format() skips the DISK_FORMATS check.
       */
      public static Builder newBuilder() {
         return new Builder(null);
      }

      public static Element.Builder builder() {
         return newBuilder();
      }
   }
}
