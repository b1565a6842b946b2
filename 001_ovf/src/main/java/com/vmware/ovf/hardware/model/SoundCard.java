/*
 * Sound card model that adds a device type and a PCI slot number to the HardwareBase fields. The
 * slot starts at the shared INTEGER_NOT_SET_OPTIONAL marker until setPciSlotNumber stores a value,
 * and the type starts null.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.SoundCardType;

public class SoundCard extends HardwareBase implements PciSlotAware {
   private SoundCardType type;
   private Integer pciSlotNumber = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;

   public SoundCardType getType() {
      return this.type;
   }

   public void setType(SoundCardType type) {
      this.type = type;
   }

   public void setPciSlotNumber(int pciSlotNumber) {
      this.pciSlotNumber = Integer.valueOf(pciSlotNumber);
   }

   @Override
   public Integer getPciSlotNumber() {
      return this.pciSlotNumber;
   }
}
