/*
 * Collects network adapter settings into a NetworkAdapter created up front, forwarding each setter
 * to the entity, including the PCI slot and start-connected values required by the two builder
 * interfaces. When the builder finishes, the base finishing step runs first and an assertion then
 * requires that an ordinal was supplied.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.NetworkAdapterType;
import com.vmware.ovf.hardware.model.NetworkAdapter;

public class NetworkAdapterBuilder extends NestedHardwareBuilderSimple<NetworkAdapter> implements PciSlotAwareBuilder, ConnectedAwareBuilder {
   NetworkAdapterBuilder(final AddCallback<NetworkAdapter> addCallback) {
      super(addCallback);
   }

   @Override
   protected NetworkAdapter createEntity() {
      return new NetworkAdapter();
   }

   public void setNetworkName(final String networkName) {
      this.entity.setNetworkName(networkName);
   }

   public void setType(final NetworkAdapterType type) {
      this.entity.setType(type);
   }

   public void setMacAddress(final String macAddress) {
      this.entity.setMacAddress(macAddress);
   }

   @Override
   public void setPciSlotNumber(final int pciSlotNumber) {
      this.entity.setPciSlotNumber(pciSlotNumber);
   }

   @Override
   public void setStartConnected(final boolean connected) {
      this.entity.setStartConnected(connected);
   }

   public void setOrdinal(final int ordinal) {
      this.entity.setOrdinal(ordinal);
   }

   public void setWakeOnLanEnabled(final boolean isWakeOnLanEnabled) {
      this.entity.setWakeOnLanEnabled(isWakeOnLanEnabled);
   }

   public void setAllowGuestControl(final boolean isGuestControlAllowed) {
      this.entity.setAllowGuestControl(isGuestControlAllowed);
   }

   @Override
   protected void onFinish(final NetworkAdapter entity) {
      super.onFinish(entity);

      // -1 marks an ordinal that was never set, so an adapter finished without a call to
      // setOrdinal fails here; the check only runs when assertions are enabled with -ea.
      final boolean ordinalSet = -1 != entity.getOrdinal();
      assert ordinalSet : "The ordinal has not been set";
   }
}
