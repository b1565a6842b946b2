/*
 * Chooses which virtual hardware section of a virtual system to use by matching the system types
 * each section declares against the versions a HardwareVersionProvider supports. Both public
 * methods run the same private scan and each returns one half of its (section, version) pair. A
 * section with a missing or blank type ends the scan at once. Otherwise the match found latest in
 * the supported list wins. When nothing matches, NoSupportedVersionsException is raised carrying
 * every token seen.
 */
package com.vmware.ovf.hardware.select;

import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.hardware.HardwareVersion;
import com.vmware.ovf.hardware.config.HardwareVersionProvider;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.VirtualSystemElement;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class HardwareSectionSelector {
   private static final Logger logger = LoggerHelper.getLogger(HardwareSectionSelector.class);

   /**
    * Returns the section's system type text, trimmed, or null when the system element, its type
    * element, or any non-blank text is absent; for example, "  a b  " gives "a b".
    */
   static String getVersionString(VirtualHardwareSectionElement vhElement) {
      VirtualHardwareSectionElement.SystemElement system = vhElement.getSystem();
      if (system != null) {
         Element typeElement = system.getVirtualSystemType();
         return typeElement != null ? StringUtils.trimToNull(typeElement.getTagValue()) : null;
      } else {
         return null;
      }
   }

   /**
    * Returns the chosen section with its matching version, or with a null version when a section
    * declares no type. It throws only when no section carries a supported token, which includes
    * the case of no sections at all.
    */
   private static Pair<VirtualHardwareSectionElement, HardwareVersion> getPreferredHardwareSectionAndVersion(VirtualSystemElement virtualSystem, HardwareVersionProvider versionProvider) throws NoSupportedVersionsException {
      List<HardwareVersion> supportedVersions = versionProvider.getSupportedVersions();
      List<VirtualHardwareSectionElement> virtualHardwareList = EnvelopeUtils.getSections(virtualSystem, VirtualHardwareSectionElement.class, false);
      VirtualHardwareSectionElement bestSoFar = null;
      HardwareVersion bestVersion = null;
      // Starts below every list index, so the first supported match, at rank 0, is always kept.
      int bestRank = Integer.MIN_VALUE;
      Collection<String> versions = new ArrayList<>();

      for (VirtualHardwareSectionElement vhElement : virtualHardwareList) {
         String versionString = getVersionString(vhElement);
         // A section without a declared system type is taken as is
         if (versionString == null) {
            // The section is returned even if an earlier section had already matched, and with a
            // null version, which getPreferredHardwareVersion passes on to its caller.
            return ImmutablePair.of(vhElement, null);
         }

         // Splits on spaces and commas and skips empty pieces, so "a, b" gives a and b.
         String[] vstrings = StringUtils.split(versionString, " ,");

         for (String s : vstrings) {
            HardwareVersion version = HardwareVersion.getByName(s);
            if (version != null && supportedVersions.contains(version)) {
               // Rank is the version's index in the supported list, so later entries are
               // preferred. With the supported list [A, B, C], a section declaring A loses to one
               // declaring C, because rank 2 beats rank 0.
               int curRank = supportedVersions.indexOf(version);
               // The strict comparison means a tie keeps the earlier section.
               if (curRank > bestRank) {
                  bestSoFar = vhElement;
                  bestVersion = version;
                  bestRank = curRank;
               }
            }

            // Every token is recorded, supported or not, so the exception lists all that were
            // declared.
            versions.add(s);
         }
      }

      if (bestSoFar == null) {
         logger.info("No supported versions; got {0}", versions);
         Collection<String> availableVersions = HardwareVersion.getNames(supportedVersions);
         throw new NoSupportedVersionsException(versions, availableVersions);
      } else {
         return ImmutablePair.of(bestSoFar, bestVersion);
      }
   }

   public static VirtualHardwareSectionElement getPreferredHardwareSection(VirtualSystemElement virtualSystem, HardwareVersionProvider versionProvider) throws NoSupportedVersionsException {
      Pair<VirtualHardwareSectionElement, HardwareVersion> pair = getPreferredHardwareSectionAndVersion(virtualSystem, versionProvider);
      return pair.getLeft();
   }

   public static HardwareVersion getPreferredHardwareVersion(VirtualSystemElement virtualSystem, HardwareVersionProvider versionProvider) throws NoSupportedVersionsException {
      Pair<VirtualHardwareSectionElement, HardwareVersion> pair = getPreferredHardwareSectionAndVersion(virtualSystem, versionProvider);
      return pair.getRight();
   }
}
