/*
 * Checked exception that carries the version tokens a virtual system declared and the names of the
 * supported versions, so they can be reported as an OvfIssue.
 */
package com.vmware.ovf.hardware.select;

import com.vmware.ovf.OvfIssue;

import java.util.Collection;

public class NoSupportedVersionsException extends Exception {
   private static final long serialVersionUID = -6974733911311091357L;
   private final Collection<String> versions;
   private final Collection<String> availableVersions;

   public NoSupportedVersionsException(Collection<String> versions, Collection<String> availableVersions) {
      // The message lists only the declared tokens; the supported names are kept for
      // getAsOvfIssue.
      super("No supported versions: " + versions);
      this.versions = versions;
      this.availableVersions = availableVersions;
   }

   public Collection<String> getVersions() {
      return this.versions;
   }

   public Collection<String> getAvailableVersions() {
      return this.availableVersions;
   }

   /**
    * Builds the unsupported-hardware-versions issue from the two collections exactly as they were
    * stored.
    */
   public OvfIssue getAsOvfIssue() {
      return OvfIssue.createHardwareVersionsUnsupported(this.versions, this.availableVersions);
   }
}
