package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.ost.Section;

import java.util.Collection;

/**
 * This section describes meta-information about the virtual disks in the OVF
 * package.
 */
public interface DiskSection
   extends Section
{
   /**
    * Describes general constraints for all virtual disks.
    */
   interface Disk
   {
      /**
       * The diskId attribute defines a unique identifier for the virtual disk.
       */
      String getDiskId();

      /**
       * The capacity element specifies the size of the virtual disk in bytes
       * or as specified by the capacityAllocationUnits field
       * (see Section 8.4.3) of the File class in [DSP0004].
       */
      long getCapacityInBytes();

      /**
       * The raw value of the capacity attribute in the XML file
       * with any AllocationUnits included.
       */
      String getCapacityProperty();

      /**
       * The allocation unit of the capacity.
       */
      long getAllocationUnit();

      /**
       * The populatedSize attribute specifies the actual disk usage in bytes.
       */
      long getPopulatedSize();

      /**
       * The fileRef attribute matches the id attribute of the File element
       * (See section 7 of [DSP0243] that contains the virtual disk image.
       * If the attribute is empty, then an empty disk is created
       * according to the other attributes in the Disk element.
       */
      String getFileRef();

      /**
       * The parentRef attribute is optional and matches
       * the id attribute of the parent virtual disk.
       */
      String getParentRef();

      /**
       * The format attribute is mandatory and matches
       * the URI of the virtual disk format.
       */
      String getFormat();
   }

   /**
    * Format URI of stream-optimized VMDK disks.
    */
   public static final String STREAMOPTIMIZED_VMDK_FORMAT =
      "http://www.vmware.com/interfaces/specifications/vmdk.html#streamOptimized";

   /**
    * Returns the Disk elements of this section.
    */
   Collection<? extends Disk> getDisks();

   /**
    * Returns the disk with the specified disk identifier.
    */
   Disk getDisk(String diskId);

   /**
    * Whether there is a disk with the specified disk identifier.
    */
   boolean hasDisk(String diskId);
}
