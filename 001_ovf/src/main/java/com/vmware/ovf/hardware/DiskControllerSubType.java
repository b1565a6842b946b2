/*
 * Groups controller subtype enums under one type so DiskControllerType can hold SCSI and SATA
 * subtypes in one collection. Each getAll returns the enum's constants as a fixed-size list in
 * declaration order.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public interface DiskControllerSubType {

   int hashCode();

   boolean equals(Object obj);

   enum ScsiSubType implements DiskControllerSubType {
      BUS_LOGIC,
      LSI_LOGIC_PARALLEL,
      LSI_LOGIC_SAS,
      PARA_VIRTUALIZED;

      public static Collection<ScsiSubType> getAll() {
         return Arrays.asList(values());
      }
   }

   enum SataSubType implements DiskControllerSubType {
      AHCI;

      public static Collection<SataSubType> getAll() {
         return Arrays.asList(values());
      }
   }

}
