package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.NetworkAdapterType;
import com.vmware.ovf.hardware.NvmControllerType;

import java.util.Collection;
import java.util.List;

/**
 * Stores hardware constraints for a {@link HardwareVersion hardware versions-OS ID pair}.
 */
public interface HardwareConfiguration
{
   /**
    * Returns the maximum number of floppies.
    *
    * @return the max # of floppies; <b>null</b> => no theoretical max.
    */
   Integer getMaximumFloppyCount();

   /**
    * Returns the public value for the maximum number of cores per socket.
    *
    * @return the max # of cores per socket; <b>null</b> => no theoretical max.
    */
   Integer getMaximumCoresPerSocket();

   /**
    * Returns the minimum memory in megabytes.
    *
    * @return the minimum memory.
    */
   Integer getMinimumMemoryMb();

   /**
    * Returns the maximum memory in megabytes.
    *
    * @return the max memory; <b>null</b> => no theoretical max.
    */
   Integer getMaximumMemoryMb();

   /**
    * Returns the default memory size in megabytes.
    *
    * @return the default memory size; <b>null</b> => no default.
    */
   Integer getDefaultMemoryMb();

   /**
    * Returns the maximum number of CPUs.
    *
    * @return the max # of CPUs; <b>null</b> => no theoretical max.
    */
   Integer getMaximumNumCpus();

   /**
    * Returns the network adapter types supported by the version/OS ID pair.
    *
    * @return the list of network adapter types.
    */
   List<NetworkAdapterType> getNetworkAdapterTypes();

   /**
    * Returns the minimum number of the given type of disk controllers.
    *
    * @return the minimum number of disk controllers.
    * <b>null</b> => can go down to zero controllers.
    */
   Integer getMinimumDiskControllerCount(DiskControllerType controllerType);

   /**
    * Returns the maximum number of the given type of disk controllers.
    *
    * @return the maximum number of disk controllers.
    * <b>null</b> => no theoretical max.
    */
   Integer getMaximumDiskControllerCount(DiskControllerType controllerType);

   /**
    * Returns the supported controller subtypes.
    *
    * @return the list of controller subtypes.
    */
   List<DiskControllerSubType> getDiskControllerSubTypes(DiskControllerType controllerType);

   /**
    * Returns the controller types of all controllers that can support
    * hard disks.
    *
    * @return the list of supported controller types for disks.
    */
   List<DiskControllerType> getSupportedControllersForDisks();

   /**
    * Returns the controller types of all controllers that can support
    * CDROMs, DVDs, and floppies.
    *
    * @return the list of supported controller types for drives.
    */
   List<DiskControllerType> getSupportedControllersForDrives();

   /**
    * Returns the minimum number of the given type of Nvm controllers.
    *
    * @return the minimum number of Nvm controllers.
    * <b>null</b> => can go down to zero controllers.
    */
   Integer getMinimumNvmControllerCount(NvmControllerType controllerType);

   /**
    * Returns the maximum number of the given type of Nvm controllers.
    *
    * @return the maximum number of Nvm controllers.
    * <b>null</b> => no theoretical max.
    */
   Integer getMaximumNvmControllerCount(NvmControllerType controllerType);

   /**
    * Returns all valid slots for the given <i>controllerType</i>.
    *
    * @param controllerType the {@link DiskControllerType type of disk controller}
    * @return Collection<Integer> the valid slots.
    */
   Collection<Integer> getValidSlots(DiskControllerType controllerType);

   /**
    * Returns the recommended USB controller to use when creating an address for a
    * device associated with that controller.
    */
   String getRecommendedUSBController();

   /**
    * Returns whether VBS is supported.
    */
   boolean getVbsSupported();
}
