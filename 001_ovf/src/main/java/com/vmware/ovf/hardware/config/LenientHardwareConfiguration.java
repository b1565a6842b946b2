/*
 * Supplies a HardwareConfiguration that imposes no limits. Every count and memory bound comes back
 * null, which the interface reads as no maximum, a zero minimum or no default. Every list names
 * all values of the relevant enum. The class keeps no state, so one eagerly built instance, handed
 * out by getInstance, can answer for any hardware version and OS ID;
 * FixedHardwareConfigurationProvider wraps it as its lenient provider.
 */
package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.NetworkAdapterType;
import com.vmware.ovf.hardware.NvmControllerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A hardware configuration that allows all parameters to be however fecund
 * they may be.
 */
public class LenientHardwareConfiguration
   implements HardwareConfiguration
{
   /**
    * Created when the class loads; the class has no fields, so all callers can share this one
    * object.
    */
   private static final LenientHardwareConfiguration INSTANCE =
      new LenientHardwareConfiguration();

   /**
    * @see HardwareConfiguration#getMaximumFloppyCount()
    */
   @Override
   public Integer getMaximumFloppyCount()
   {
      // Null rather than a number means no theoretical maximum, so any floppy count passes.
      return null;
   }

   /**
    * @see HardwareConfiguration#getMaximumCoresPerSocket()
    */
   @Override
   public Integer getMaximumCoresPerSocket()
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getMinimumMemoryMb()
    */
   @Override
   public Integer getMinimumMemoryMb()
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getMaximumMemoryMb()
    */
   @Override
   public Integer getMaximumMemoryMb()
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getDefaultMemoryMb()
    */
   @Override
   public Integer getDefaultMemoryMb()
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getMaximumNumCpus()
    */
   @Override
   public Integer getMaximumNumCpus()
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getNetworkAdapterTypes()
    */
   @Override
   public List<NetworkAdapterType> getNetworkAdapterTypes()
   {
      // Arrays.asList over values() gives a fixed-size list backed by a fresh copy of the enum
      // array on each call. Callers cannot add or remove elements, and any set on the result stays
      // within that one list.
      return Arrays.asList(NetworkAdapterType.values());
   }

   /**
    * @see HardwareConfiguration#getMinimumDiskControllerCount(DiskControllerType)
    */
   @Override
   public Integer getMinimumDiskControllerCount(
      final DiskControllerType controllerType)
   {
      // Null here means the count may go down to zero controllers of any type.
      return null;
   }

   /**
    * @see HardwareConfiguration#getMaximumDiskControllerCount(DiskControllerType)
    */
   @Override
   public Integer getMaximumDiskControllerCount(
      final DiskControllerType controllerType)
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getDiskControllerSubTypes(DiskControllerType)
    */
   @Override
   public List<DiskControllerSubType> getDiskControllerSubTypes(
      final DiskControllerType controllerType)
   {
      // A new ArrayList copied from the controller type's own subtypes lets the caller modify the
      // result without touching the enum constant; a null controllerType ends in a
      // NullPointerException on this line.
      return new ArrayList<>(controllerType.getSubTypes());
   }

   /**
    * @see HardwareConfiguration#getSupportedControllersForDisks()
    */
   @Override
   public List<DiskControllerType> getSupportedControllersForDisks()
   {
      // Every disk controller type is accepted for hard disks, and the drives method below returns
      // the same full list.
      return Arrays.asList(DiskControllerType.values());
   }

   /**
    * @see HardwareConfiguration#getSupportedControllersForDrives()
    */
   @Override
   public List<DiskControllerType> getSupportedControllersForDrives()
   {
      return Arrays.asList(DiskControllerType.values());
   }

   /**
    * @see HardwareConfiguration#getMinimumNvmControllerCount(NvmControllerType)
    */
   @Override
   public Integer getMinimumNvmControllerCount(
      final NvmControllerType controllerType)
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getMaximumNvmControllerCount(NvmControllerType)
    */
   @Override
   public Integer getMaximumNvmControllerCount(
      final NvmControllerType controllerType)
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getValidSlots(DiskControllerType)
    */
   @Override
   public Collection<Integer> getValidSlots(
      final DiskControllerType controllerType)
   {
      // The same slot collection is returned whatever the controllerType, built by
      // HardwareConfigurationUtil.sequence from a fixed argument rather than from the type.
      return HardwareConfigurationUtil.sequence(42);
   }

   /**
    * @see HardwareConfiguration#getRecommendedUSBController()
    */
   @Override
   public String getRecommendedUSBController()
   {
      return null;
   }

   /**
    * @see HardwareConfiguration#getVbsSupported()
    */
   @Override
   public boolean getVbsSupported()
   {
      // Returning true keeps VBS from being ruled out, matching the no-restriction answers of the
      // other methods.
      return true;
   }

   /**
    * @return the instance.
    */
   public static LenientHardwareConfiguration getInstance()
   {
      return INSTANCE;
   }
}
