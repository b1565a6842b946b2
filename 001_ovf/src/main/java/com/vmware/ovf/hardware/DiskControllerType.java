/*
 * Lists disk controller kinds, each with the subtypes it allows. IDE and NVME have none, while
 * SCSI and SATA take every constant of their subtype enum.
 */
package com.vmware.ovf.hardware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public enum DiskControllerType {

   IDE(),
   NVME(),
   SCSI(DiskControllerSubType.ScsiSubType.getAll()),
   SATA(DiskControllerSubType.SataSubType.getAll());

   private final Collection<DiskControllerSubType> subTypes;

   private DiskControllerType(Collection<? extends DiskControllerSubType> subTypes) {
      // Copies the given subtypes into a new list; getSubTypes returns this stored list itself,
      // not a copy.
      this.subTypes = new ArrayList<>(subTypes);
   }

   private DiskControllerType() {
      this(Collections.emptySet());
   }

   public Collection<DiskControllerSubType> getSubTypes() {
      return subTypes;
   }

   public String getDescription() {
      // The constant's own name, e.g. "SCSI".
      return name();
   }

   public static Collection<DiskControllerType> getAll() {
      return Arrays.asList(values());
   }

}
