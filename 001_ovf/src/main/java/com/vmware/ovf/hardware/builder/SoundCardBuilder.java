/*
 * Builds a SoundCard by writing its type and PCI slot number straight into the entity. It
 * overrides no finishing step, so this class itself demands neither value.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.SoundCardType;
import com.vmware.ovf.hardware.model.SoundCard;

public class SoundCardBuilder extends NestedHardwareBuilderSimple<SoundCard> implements PciSlotAwareBuilder {
   SoundCardBuilder(final AddCallback<? super SoundCard> addCallback) {
      super(addCallback);
   }

   @Override
   protected SoundCard createEntity() {
      return new SoundCard();
   }

   public void setType(final SoundCardType type) {
      this.entity.setType(type);
   }

   @Override
   public void setPciSlotNumber(final int pciSlotNumber) {
      this.entity.setPciSlotNumber(pciSlotNumber);
   }
}
