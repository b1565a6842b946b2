package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.HardwareVersion;

/**
 * A {@link HardwareConfigurationProvider} that always returns the same
 * {@link HardwareConfiguration} object.
 */
public class FixedHardwareConfigurationProvider
   implements HardwareConfigurationProvider
{
   /**
    * Shared provider built around the single lenient configuration instance.
    */
   private static final HardwareConfigurationProvider LENIENT_INSTANCE =
      new FixedHardwareConfigurationProvider(
         LenientHardwareConfiguration.getInstance());

   private final HardwareConfiguration hardwareConfiguration;

   /**
    * @param hardwareConfiguration the configuration returned for every request.
    */
   public FixedHardwareConfigurationProvider(
      final HardwareConfiguration hardwareConfiguration)
   {
      this.hardwareConfiguration = hardwareConfiguration;
   }

   /**
    * @see HardwareConfigurationProvider#getFor(HardwareVersion, String)
    */
   @Override
   public HardwareConfiguration getFor(final HardwareVersion hardwareVersion,
                                       final String osId)
   {
      // Both arguments are ignored, so every hardware version and OS ID, null ones included, gets
      // the same configuration object; a null configuration given to the constructor is returned
      // as null.
      return hardwareConfiguration;
   }

   public static HardwareConfigurationProvider getLenientInstance()
   {
      return LENIENT_INSTANCE;
   }
}
