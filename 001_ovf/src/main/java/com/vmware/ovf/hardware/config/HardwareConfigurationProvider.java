package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.HardwareVersion;

/**
 * Provides information about the validation criteria at the specific
 * hardware version and OS ID.
 */
public interface HardwareConfigurationProvider
{
   /**
    * Provides a range of supported values for which the OVF file will be
    * validated.
    *
    * @param hardwareVersion could be <tt>null</tt> in case that validation is not
    * aware of the specific hardware version.
    * @param osId could be <tt>null</tt> in case that validation is not
    * aware of the specific back-end and the user didn't specify OS ID.
    * @return the configuration details, or <b>null</b> if unknown.
    */
   HardwareConfiguration getFor(HardwareVersion hardwareVersion, String osId);
}
