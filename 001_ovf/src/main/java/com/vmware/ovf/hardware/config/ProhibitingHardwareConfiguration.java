/*
 * Supplies a HardwareConfiguration that allows nothing. Maximum counts, maximum memory and CPU
 * count are zero, and the adapter, subtype, controller and slot collections are empty. VBS is
 * reported as unsupported. It mirrors LenientHardwareConfiguration: it too keeps no state and
 * hands out one eagerly created instance through getInstance.
 */
package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.NetworkAdapterType;
import com.vmware.ovf.hardware.NvmControllerType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A prohibiting hardware configuration.
 */
public class ProhibitingHardwareConfiguration
   implements HardwareConfiguration
{
   /**
    * Typed as the interface, so callers of getInstance reach only the HardwareConfiguration
    * methods.
    */
   private static final HardwareConfiguration INSTANCE =
      new ProhibitingHardwareConfiguration();

   /**
    * @see HardwareConfiguration#getMaximumFloppyCount()
    */
   @Override
   public Integer getMaximumFloppyCount()
   {
      // Zero, not null: null would mean no theoretical maximum, so zero is the value that permits
      // no floppies at all.
      return 0;
   }

   /**
    * @see HardwareConfiguration#getMaximumCoresPerSocket()
    */
   @Override
   public Integer getMaximumCoresPerSocket()
   {
      return 0;
   }

   /**
    * @see HardwareConfiguration#getMinimumMemoryMb()
    */
   @Override
   public Integer getMinimumMemoryMb()
   {
      // A minimum of zero leaves the lower bound open; the restriction comes from the zero maximum
      // below.
      return 0;
   }

   /**
    * @see HardwareConfiguration#getMaximumMemoryMb()
    */
   @Override
   public Integer getMaximumMemoryMb()
   {
      return 0;
   }

   /**
    * @see HardwareConfiguration#getDefaultMemoryMb()
    */
   @Override
   public Integer getDefaultMemoryMb()
   {
      // Null here means there is no default memory size, rather than a default of zero megabytes.
      return null;
   }

   /**
    * @see HardwareConfiguration#getMaximumNumCpus()
    */
   @Override
   public Integer getMaximumNumCpus()
   {
      return 0;
   }

   /**
    * @see HardwareConfiguration#getNetworkAdapterTypes()
    */
   @Override
   public List<NetworkAdapterType> getNetworkAdapterTypes()
   {
      // Collections.emptyList is immutable, so a caller that tries to add to the result gets an
      // UnsupportedOperationException.
      return Collections.emptyList();
   }

   /**
    * @see HardwareConfiguration#getMinimumDiskControllerCount(DiskControllerType)
    */
   @Override
   public Integer getMinimumDiskControllerCount(
      final DiskControllerType controllerType)
   {
      // The minimum stays at zero so it never sits above the zero maximum returned next.
      return 0;
   }

   /**
    * @see HardwareConfiguration#getMaximumDiskControllerCount(DiskControllerType)
    */
   @Override
   public Integer getMaximumDiskControllerCount(
      final DiskControllerType controllerType)
   {
      return 0;
   }

   /**
    * @see HardwareConfiguration#getDiskControllerSubTypes(DiskControllerType)
    */
   @Override
   public List<DiskControllerSubType> getDiskControllerSubTypes(
      final DiskControllerType controllerType)
   {
      return Collections.emptyList();
   }

   /**
    * @see HardwareConfiguration#getSupportedControllersForDisks()
    */
   @Override
   public List<DiskControllerType> getSupportedControllersForDisks()
   {
      // With no controller types listed for disks or for drives, no device has a controller it may
      // attach to.
      return Collections.emptyList();
   }

   /**
    * @see HardwareConfiguration#getSupportedControllersForDrives()
    */
   @Override
   public List<DiskControllerType> getSupportedControllersForDrives()
   {
      return Collections.emptyList();
   }

   /**
    * @see HardwareConfiguration#getMinimumNvmControllerCount(NvmControllerType)
    */
   @Override
   public Integer getMinimumNvmControllerCount(
      final NvmControllerType controllerType)
   {
      return 0;
   }

   /**
    * @see HardwareConfiguration#getMaximumNvmControllerCount(NvmControllerType)
    */
   @Override
   public Integer getMaximumNvmControllerCount(
      final NvmControllerType controllerType)
   {
      return 0;
   }

   /**
    * @see HardwareConfiguration#getValidSlots(DiskControllerType)
    */
   @Override
   public Collection<Integer> getValidSlots(
      final DiskControllerType controllerType)
   {
      // An empty set offers no slot on any controller type.
      return Collections.emptySet();
   }

   /**
    * @see HardwareConfiguration#getRecommendedUSBController()
    */
   @Override
   public String getRecommendedUSBController()
   {
      // No USB controller is recommended, the same answer the lenient configuration gives.
      return null;
   }

   /**
    * @see HardwareConfiguration#getVbsSupported()
    */
   @Override
   public boolean getVbsSupported()
   {
      return false;
   }

   /**
    * @return the instance.
    */
   public static HardwareConfiguration getInstance()
   {
      return INSTANCE;
   }
}
