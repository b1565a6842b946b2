/*
 * Offers every HardwareVersion enum constant as supported, sorted by HardwareVersionComparator,
 * and picks the greatest of them under that same comparator as the default.
 */
package com.vmware.ovf.hardware.config;

import com.vmware.ovf.hardware.HardwareVersion;
import com.vmware.ovf.hardware.util.HardwareVersionComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A lenient hardware version provider.
 */
public class LenientHardwareVersionProvider
   implements HardwareVersionProvider
{
   private static final HardwareVersionProvider INSTANCE =
      new LenientHardwareVersionProvider();

   /**
    * Field initializers run before the constructor body, so this list already holds every enum
    * value when the constructor sorts it.
    */
   private final List<HardwareVersion> supportedVersions =
      new ArrayList<>(Arrays.asList(HardwareVersion.values()));
   private final HardwareVersion defaultVersion;

   /**
    * Initializes <i>supportedVersions</i> and <i>defaultVersion</i>.
    */
   public LenientHardwareVersionProvider()
   {
      Comparator<HardwareVersion> comparator =
         HardwareVersionComparator.getInstance();
      Collections.sort(supportedVersions, comparator);
      // After the sort this equals the last element; an enum with no constants would make
      // Collections.max throw NoSuchElementException.
      defaultVersion = Collections.max(supportedVersions, comparator);
   }

   /**
    * @see HardwareVersionProvider#getSupportedVersions()
    */
   @Override
   public List<HardwareVersion> getSupportedVersions()
   {
      // The internal list itself is returned, so a caller that modifies it changes what every
      // later caller of the shared instance sees.
      return supportedVersions;
   }

   /**
    * @see HardwareVersionProvider#getDefaultVersion()
    */
   @Override
   public HardwareVersion getDefaultVersion()
   {
      return defaultVersion;
   }

   /**
    * @return the instance.
    */
   public static HardwareVersionProvider getInstance()
   {
      return INSTANCE;
   }
}
