package com.vmware.ovf.hardware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * <p>
 * Enumeration of known hardware versions
 * </p>
 */
public enum HardwareVersion {
   /**
    * Constants are declared oldest first. isNewerThan compares declaration order, so new versions
    * must be appended in sequence.
    */
   VMX4("vmx-04"),
   VMX7("vmx-07"),
   VMX8("vmx-08"),
   VMX9("vmx-09"),
   VMX10("vmx-10"),
   VMX11("vmx-11"),
   VMX12("vmx-12"),
   VMX13("vmx-13"),
   VMX14("vmx-14"),
   VMX15("vmx-15");

   private final String name;

   private HardwareVersion(String name) {
      this.name = name;
   }

   /** @return name */
   public String getName() {
      return name;
   }

   /**
    * Example: VMX10.isNewerThan(VMX9) is true, and no version is newer than itself. A null
    * argument throws NullPointerException.
    */
   public boolean isNewerThan(HardwareVersion that) {
      if (compareTo(that) > 0) {
         return true;
      }
      return false;
   }

   @Override
   public String toString() {
      return name;
   }

   /**
    * Finds enumeration value for given hardware version name
    *
    * @param name
    *    hardware version name, e.g. vmx-09
    * @return
    *    hardware version enumeration value if found, null otherwise
    */
   public static HardwareVersion getByName(String name) {
      // Uses an exact, case-sensitive match on names like "vmx-09". A null or unknown name returns
      // null.
      Collection<HardwareVersion> all = getAll();
      for (HardwareVersion hwVersion : all) {
         if (hwVersion.getName().equals(name)) {
            return hwVersion;
         }
      }
      return null;
   }

   /** @return any valid hardware version */
   public static HardwareVersion any() {
      return VMX7;
   }

   public static Collection<String> getNames(Collection<HardwareVersion> versions) {
      Collection<String> result = new ArrayList<>(versions.size());
      for (HardwareVersion version : versions) {
         result.add(version.getName());
      }
      return result;
   }

   public static Collection<HardwareVersion> getAll() {
      return Arrays.asList(values());
   }

}
