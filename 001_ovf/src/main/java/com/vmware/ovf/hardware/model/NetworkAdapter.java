/*
 * Describes a network adapter by network name, adapter type, MAC address string, PCI slot and
 * ordinal, plus three Boolean options: guest control, wake-on-LAN and start-connected. It serves
 * both PciSlotAware and ConnectedAware callers. The PCI slot and Boolean fields start at shared
 * not-set values from HardwareCommons, while ordinal starts at -1.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.NetworkAdapterType;

public class NetworkAdapter extends HardwareBase implements PciSlotAware, ConnectedAware {

   private String networkName;
   private NetworkAdapterType type;
   private Integer pciSlotNumber = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
   private int ordinal = -1;
   /**
    * Each Boolean setter takes a primitive, so after any call the field holds TRUE or FALSE, and
    * the not-set value cannot be restored through this class.
    */
   private Boolean allowGuestControl = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
   private Boolean wakeOnLanEnabled = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
   private Boolean startConnected = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
   private String macAddress;

   public String getNetworkName() {
      return networkName;
   }

   public void setNetworkName(String networkName) {
      this.networkName = networkName;
   }

   public NetworkAdapterType getType() {
      return type;
   }

   public void setType(NetworkAdapterType type) {
      this.type = type;
   }

   public String getMacAddress() {
      return macAddress;
   }

   public void setMacAddress(String macAddress) {
      this.macAddress = macAddress;
   }

   @Override
   public Boolean getStartConnected() {
      return startConnected;
   }

   public void setStartConnected(boolean startConnected) {
      this.startConnected = startConnected;
   }

   @Override
   public Integer getPciSlotNumber() {
      return pciSlotNumber;
   }

   /**
    * Boxes the int, which replaces the not-set default for good.
    */
   public void setPciSlotNumber(int pciSlotNumber) {
      this.pciSlotNumber = pciSlotNumber;
   }

   public int getOrdinal() {
      return ordinal;
   }

   public void setOrdinal(int ordinal) {
      this.ordinal = ordinal;
   }

   public Boolean getWakeOnLanEnabled() {
      return wakeOnLanEnabled;
   }

   public void setWakeOnLanEnabled(boolean wakeOnLanEnabled) {
      this.wakeOnLanEnabled = wakeOnLanEnabled;
   }

   public Boolean getAllowGuestControl() {
      return allowGuestControl;
   }

   public void setAllowGuestControl(boolean allowGuestControl) {
      this.allowGuestControl = allowGuestControl;
   }

}
