package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.HardwareVersion;

import java.util.List;

/**
 * A provider object that gives the list of supported hardware versions.
 */
public interface HardwareVersionProvider
{
   /**
    * @return a list of hardware versions.
    */
   List<HardwareVersion> getSupportedVersions();

   /**
    * @return the default hardware version.
    */
   HardwareVersion getDefaultVersion();
}
