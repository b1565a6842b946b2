/*
 * Models an OVF 2.0 shared disk section as a list of disk entries that cannot be modified once
 * built. Each disk is built from XML attributes by its own builder and checked for consistency
 * before it is frozen. While parsing, the section Builder's child method turns each Disk element
 * into a DiskElement and passes it to disk. There, duplicate IDs and parent references are checked
 * against the disks already added. Problems are recorded with addError and addWarning, and the
 * shown checks carry on after recording one. The anonymize methods write the disks back out with
 * every capacity normalised to bytes.
 */
package com.vmware.ovf.handler.ovf20;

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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedDiskSectionElement extends SectionElement implements
      SharedDiskSection
{
   private static Logger _logger
         = LoggerFactory.getLogger(SharedDiskSectionElement.class);
   private static final long serialVersionUID = 1L;


   /**
    * Matches a whole value of the form ${name}, where name has no whitespace, and group 1 is the
    * name. So "${vmSize}" yields "vmSize", while "${vm size}" and "10${x}" do not match and are
    * parsed as numbers instead.
    */
   static final Pattern propertyPattern = Pattern.compile("^\\$\\{(\\S+)\\}$");



   /**
    * Disks in the order they were added to the builder, held read-only so callers of getDisks
    * cannot change the section.
    */
   private final Collection<DiskElement> _disks;



   protected SharedDiskSectionElement(Builder builder) throws OvfException
   {
      super(builder);
      // Copying the builder's list means disks added to the builder after construction do not
      // appear in this section.
      _disks = Collections.unmodifiableCollection(new ArrayList<DiskElement>(builder._disks));
   }

   @Override
   public Collection<? extends DiskElement> getDisks()
   {
      return _disks;
   }

   @Override
   public DiskElement getDisk(String diskId)
   {
      // A linear scan that returns the first disk whose ID equals diskId, or null when none does.
      // If the builder kept a duplicate ID (it records an error but still adds the disk), the
      // later entry is never returned here.
      for (DiskElement disk : _disks)
      {
         if (disk.getDiskId().equals(diskId))
         {
            return disk;
         }
      }
      return null;
   }

   @Override
   public boolean hasDisk(String diskRef)
   {
      if (getDisk(diskRef) != null) return true;
      return false;
   }

   @Override
   public void dump(StringBuilder sb, String indent)
   {
      // Writes a single line from toString and does not descend into the individual disks.
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException
   {
      // Adds an anonymized copy of each disk as a child, in list order, before the base class
      // fills in the rest of the section.
      for (DiskElement disk : _disks)
      {
         builder.child(disk.anonymize());
      }
      return super.anonymize(builder);
   }





   public static Builder newBuilder()
   {
      return new Builder(null);
   }

   public static Element.Builder builder()
   {
      return newBuilder();
   }

   public static class Builder extends SectionElement.Builder
   {
      /**
       * Kept in insertion order. The disk method checks parents only against this list, so a
       * parent must be added before any disk that refers to it.
       */
      private final List<DiskElement> _disks = new LinkedList<DiskElement>();


      public Builder(OvfParserContext ctx)
      {
         super(ctx, "List of the virtual disks and partitions needed");
      }


      @Override
      protected void seqSchema()
      {
         seqOptMany(Ovf.Ovf2.DISK);
      }

      private DiskElement lookupDisk(String id)
      {
         for (DiskElement di : _disks)
         {
            if (di.getDiskId().equals(id))
            {
               return di;
            }
         }
         return null;
      }

      /**
       * Validates a disk against the disks added so far, then appends it even when an issue was
       * recorded. A repeated ID gives a duplicate-ID error. A parentRef must name an earlier disk
       * with the same capacity in bytes. For example, a parent with capacity 1 and a unit of 2^30
       * matches a child with capacity 1073741824 in bytes, since both come to 1073741824.
       */
      public Builder disk(DiskElement disk)
      {
         if (lookupDisk(disk.getDiskId()) != null)
         {
            OvfIssue issue = OvfIssue.createDuplicateIdIssue(disk.getLocation(), disk.getDiskId());
            addError(issue);
         }
         if (disk.getParentRef() != null)
         {
            DiskElement parentDisk = lookupDisk(disk.getParentRef());
            if (parentDisk == null)
            {
               OvfIssue issue = new OvfIssue(disk.getLocation(), OvfError.VALUE_ILLEGAL,
                     OvfMessage.DISK_SECTION_PARENT_NOT_DEFINED, "parentRef");
               addError(issue);
            }
            else if (parentDisk.getCapacityInBytes() != disk.getCapacityInBytes())
            {
               OvfIssue issue = new OvfIssue(disk.getLocation(), OvfError.VALUE_ILLEGAL,
                     OvfMessage.DISK_SECTION_PARENT_CAPACITY_MISMATCH, "parentRef");
               addError(issue);
            }
         }
         _disks.add(disk);
         return this;
      }

      @Override
      public Builder child(Element child)
      {
         // Disk children become DiskElements through a builder sharing this parser context, and no
         // disk is added when createElement returns null. Any other child goes to the base
         // builder.
         if (Ovf.Ovf2.DISK.equals(child.getQName()))
         {
            DiskElement diskInfo = createElement(child, new DiskElement.Builder(
                  getContext()));
            if (diskInfo != null)
            {
               disk(diskInfo);
            }
         }
         else
         {
            super.child(child);
         }
         return this;
      }

      @Override
      public SharedDiskSectionElement build() throws OvfException
      {
         // The tag name is set here so that a section built directly in code still carries the
         // SharedDiskSection name.
         tagName(Ovf.Ovf2.SHARED_DISK_SECTION);

         return new SharedDiskSectionElement(this);
      }

      @Override
      public SharedDiskSectionElement build(Element section) throws OvfException
      {
         // Rejects an element whose tag is not SharedDiskSection before handing it to the generic
         // build.
         checkBuildElement(section, Ovf.Ovf2.SHARED_DISK_SECTION);
         return (SharedDiskSectionElement) super.build(section);
      }
   }


   /**
    * One Disk entry. Capacity is stored in allocation units rather than bytes, and capacity and
    * populatedSize hold -1 when the attribute was absent.
    */
   public static class DiskElement extends Element implements SharedDiskSection.Disk
   {
      private static final long serialVersionUID = 1L;

      private final String _diskId;
      private final long _capacity;
      private final String _capacityProperty;
      private final long _allocationUnit;
      private final long _populatedSize;
      private final String _fileRef;
      private final String _parentRef;
      private final String _format;
      private final boolean _readOnly;


      protected DiskElement(Builder builder) throws OvfException
      {
         super(builder);
         _diskId = builder._diskId;
         _allocationUnit = builder._allocationUnit;
         _capacity = builder._capacity;
         _capacityProperty = builder._capacityProperty;
         _populatedSize = builder._populatedSize;
         _parentRef = builder._parentRef;
         _fileRef = builder._fileRef;
         _format = builder._format;
         _readOnly = builder._readOnly;
      }

      @Override
      public String getDiskId()
      {
         return _diskId;
      }

      @Override
      public long getCapacityInBytes()
      {
         // Converts the capacity to bytes; for example, capacity 4 with a unit of 2^30 gives
         // 4294967296. When capacity comes from a property, _capacity is -1, so the product is
         // minus the unit, which is -1 for plain bytes.
         return _capacity * _allocationUnit;
      }

      @Override
      public String getCapacityProperty()
      {
         return _capacityProperty;
      }

      @Override
      public long getAllocationUnit()
      {
         return _allocationUnit;
      }

      @Override
      public long getPopulatedSize()
      {
         return _populatedSize;
      }

      @Override
      public String getFileRef()
      {
         return _fileRef;
      }

      @Override
      public String getParentRef()
      {
         return _parentRef;
      }

      @Override
      public String getFormat()
      {
         return _format;
      }

      @Override
      public boolean isReadOnly()
      {
         return _readOnly;
      }

      @Override
      protected Element anonymize(Element.Builder builder) throws OvfException
      {
         // Writes the attributes back with the unit fixed to byte, so a numeric capacity is
         // emitted as the byte product: 4 with a unit of 2^30 becomes "4294967296". A property
         // capacity is written as ${name} again. Values still at -1 or null are omitted, and
         // readOnly appears only when true.
         builder.attribute(Ovf.Ovf2.DISK_ID_ATTR, _diskId);
         builder.attribute(Ovf.Ovf2.CAPACITY_ALLOCATION_UNITS_ATTR, "byte");
         if (_capacityProperty != null)
         {
            builder.attribute(Ovf.Ovf2.CAPACITY_ATTR, new StringBuilder("${").append(_capacityProperty)
                  .append("}").toString());
         }
         else if (_capacity != -1)
         {
            builder.attribute(Ovf.Ovf2.CAPACITY_ATTR, Long.toString(_capacity * _allocationUnit));
         }
         if (_populatedSize != -1)
         {
            builder.attribute(Ovf.Ovf2.POPULATED_SIZE_ATTR, Long.toString(_populatedSize));
         }
         if (_fileRef != null)
         {
            builder.attribute(Ovf.Ovf2.FILE_REF_ATTR, _fileRef);
         }
         if (_format != null)
         {
            builder.attribute(Ovf.Ovf2.FORMAT_ATTR, _format);
         }
         if (_parentRef != null)
         {
            builder.attribute(Ovf.Ovf2.PARENT_REF_ATTR, _parentRef);
         }
         if (_readOnly)
         {
            builder.attribute(Ovf.Ovf2.READ_ONLY_ATTR, "true");
         }
         return super.anonymize(builder);
      }



      public static Builder newBuilder()
      {
         return new Builder(null);
      }

      public static Element.Builder builder()
      {
         return newBuilder();
      }

      public static class Builder extends Element.Builder
      {
         private String _diskId;
         /**
          * -1 means no numeric capacity was given; capacity(String) also resets it to -1 when the
          * value names a property.
          */
         private long _capacity = -1;
         private String _capacityProperty;
         /**
          * Bytes per capacity unit, which stays at 1 unless a capacityAllocationUnits value
          * parses.
          */
         private long _allocationUnit = 1;
         /**
          * -1 means populatedSize was not given.
          */
         private long _populatedSize = -1;
         private String _fileRef;
         private String _parentRef;
         private String _format;
         private boolean _readOnly = false;


         public Builder(OvfParserContext ctx)
         {
            super(ctx);
         }

         @Override
         protected void seqSchema()
         {
            seqNone();
         }

         public Builder diskId(String diskId)
         {
            _diskId = diskId;
            return this;
         }

         /**
          * Parses the unit definition with byte as the base unit. If parsing throws
          * NumberFormatException, the error is recorded and the previous unit is kept, which is 1
          * by default.
          */
         public Builder allocationUnit(String unitDef)
         {
            try
            {
               _allocationUnit = CimUnitParser.parseUnitDef(unitDef, CimUnitParser.BASEUNIT_BYTE);
            }
            catch (NumberFormatException e)
            {
               _logger.debug("error pasing unit {}: {}", unitDef, e);
               addInvalidAttributeValueError("capacityAllocationUnits", unitDef);
            }
            return this;
         }

         /**
          * A negative capacity is recorded as an error and clamped to 0, so later checks see a
          * non-negative number. Setting a number also discards any property name.
          */
         public Builder capacity(long capacity)
         {
            if (capacity < 0L)
            {
               addNegativeAttributeValueError("capacity", capacity);
               capacity = 0L;
            }
            _capacity = capacity;
            _capacityProperty = null;
            return this;
         }

         /**
          * A value of the form ${name} stores the property name and marks the numeric capacity
          * absent with -1. Any other value is parsed by longNonNegAttrValue.
          */
         public Builder capacity(String lookup)
         {
            Matcher m = propertyPattern.matcher(lookup);
            if (m.matches())
            {
               _capacityProperty = m.group(1);
               _capacity = -1;
                return this;
            }
            //try to convert to a long
            _capacity = longNonNegAttrValue(Ovf.Ovf2.CAPACITY_ATTR, lookup);
            return this;
         }

         public Builder populatedSize(long size)
         {
            // Like capacity, a negative size is reported and clamped to 0 so that the -1 sentinel
            // is never stored from input.
            if (size < 0)
            {
               addNegativeAttributeValueError("populatedSize", size);
               size = 0L;
            }
            _populatedSize = size;
            return this;
         }

         public Builder fileRef(String fileRef)
         {
            _fileRef = fileRef;
            return this;
         }

         public Builder parentRef(String parentRef)
         {
            _parentRef = parentRef;
            return this;
         }

         @SuppressWarnings("unchecked")
         public Builder format(String format)
         {
            // Allowed formats are checked only when the parser context declares a DISK_FORMATS
            // set. A builder from newBuilder has no context and accepts any format. An unknown
            // format is reported but still stored.
            OvfParserContext ctx = getContext();
            if (ctx != null && ctx.isPropertySupported(OvfParserFactory.DISK_FORMATS))
            {
               Set<String> formats = (Set<String>)getContext().getProperty(
                     OvfParserFactory.DISK_FORMATS);
               if (!formats.contains(format))
               {
                  addInvalidAttributeValueError("format", format);
               }
            }
            _format = format;
            return this;
         }

         public Builder readOnly(boolean b)
         {
            _readOnly = b;
            return this;
         }

         @Override
         public Builder attribute(QName name, String value)
         {

            // Routes each XML attribute to its setter by qualified name. The populatedSize and
            // readOnly text is first converted by the base helpers, and unrecognised names go to
            // the base builder.
            if (Ovf.Ovf2.DISK_ID_ATTR.equals(name))
            {
               diskId(value);
            }
            else if (Ovf.Ovf2.CAPACITY_ALLOCATION_UNITS_ATTR.equals(name))
            {
               allocationUnit(value);
            }
            else if (Ovf.Ovf2.CAPACITY_ATTR.equals(name))
            {
               capacity(value);
            }
            else if (Ovf.Ovf2.POPULATED_SIZE_ATTR.equals(name))
            {
               populatedSize(longAttrValue(name, value));
            }
            else if (Ovf.Ovf2.FILE_REF_ATTR.equals(name))
            {
               fileRef(value);
            }
            else if (Ovf.Ovf2.PARENT_REF_ATTR.equals(name))
            {
               parentRef(value);
            }
            else if (Ovf.Ovf2.FORMAT_ATTR.equals(name))
            {
               format(value);
            }
            else if (Ovf.Ovf2.READ_ONLY_ATTR.equals(name))
            {
               readOnly(booleanAttrValue(name, value));
            }
            else
               super.attribute(name, value);
            return this;
         }

         @Override
         public DiskElement build() throws OvfException
         {
            tagName(Ovf.Ovf2.DISK);

            checkRequiredAttributeNonEmpty("diskId", _diskId);

            // A disk needs either a numeric capacity or a property name, and -1 together with a
            // null property means neither was set.
            if (_capacityProperty == null && _capacity == -1)
            {
               // missing capacity
               addRequiredAttributeError("capacity");
            }

            // Detects long overflow of the byte count. For example, capacity 2^34 with a unit of
            // 2^30 is 2^64, which wraps to 0 and is reported as too large.
            if (_capacity > 0 && (_capacity * _allocationUnit) <= 0)
            {
               OvfIssue issue = new OvfIssue(getLocation(), OvfError.VALUE_ILLEGAL,
                     OvfMessage.ATTRIBUTE_VALUE_TOO_LARGE, _capacity, "capacity");
               addError(issue);
            }

            // A disk with a parent needs a non-empty parentRef and a fileRef of its own.
            if (_parentRef != null)
            {
               checkRequiredAttributeNonEmpty("parentRef", _parentRef);
               checkRequiredAttributeNonEmpty("fileRef", _fileRef);
            }

            // With a backing file, format is required and the capacity must be numeric rather than
            // a property. populatedSize may not exceed the capacity in bytes: populatedSize 2000
            // with capacity 1 and a unit of 1024 fails, because 2000 is greater than 1024.
            if (_fileRef != null)
            {
               checkRequiredAttributeNonEmpty("format", _format);
               if (_capacityProperty != null)
               {
                  addInvalidAttributeValueError("capacity", _capacityProperty);
               }
               if (_populatedSize > (_capacity * _allocationUnit))
               {
                  OvfIssue issue = new OvfIssue(getLocation(), OvfError.VALUE_ILLEGAL,
                        OvfMessage.ATTRIBUTE_VALUE_NOT_LTE, _populatedSize, "populatedSize",
                        _capacity);
                  addError(issue);
               }
            }
            else
            {
               assert(_parentRef == null);
               // Without a file, format and populatedSize are each warned about and reset to their
               // unset values, so the built element does not carry them.
               if (_format != null)
               {
                  OvfIssue issue = new OvfIssue(getLocation(), OvfError.ATTRIBUTE_ILLEGAL,
                        OvfMessage.ATTRIBUTE_ILLEGAL_IF_NOT_SET, "format", "fileRef");
                  addWarning(issue);
                  _format = null;
               }
               if (_populatedSize != -1)
               {
                  OvfIssue issue = new OvfIssue(getLocation(), OvfError.ATTRIBUTE_ILLEGAL,
                        OvfMessage.ATTRIBUTE_ILLEGAL_IF_NOT_SET, "populatedSize", "fileRef");
                  addWarning(issue);
                  _populatedSize = -1;
               }
            }



            return new DiskElement(this);
         }

         @Override
         public DiskElement build(Element element) throws OvfException
         {
            checkBuildElement(element, Ovf.Ovf2.DISK);
            return (DiskElement) super.build(element);
         }
      }


   }
}
