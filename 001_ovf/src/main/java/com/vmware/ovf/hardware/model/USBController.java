/*
 * USB controller model that holds a type, an auto-connect flag and two PCI slot numbers on top of
 * the HardwareBase fields. The plain slot number is the one exposed through PciSlotAware.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.USBControllerType;

public class USBController extends HardwareBase implements PciSlotAware {
   private USBControllerType type;
   private Boolean autoConnect;
   private Integer pciSlotNumber;
   private Integer ehciPciSlotNumber;

   /**
    * The three optional fields start at the shared not-set markers, so a reader can tell them
    * apart from values set later. Only the type starts null.
    */
   public USBController() {
      this.autoConnect = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
      this.pciSlotNumber = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
      this.ehciPciSlotNumber = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
   }

   public USBControllerType getType() {
      return this.type;
   }

   public void setType(USBControllerType type) {
      this.type = type;
   }

   public Boolean getAutoConnect() {
      return this.autoConnect;
   }

   public void setAutoConnect(boolean autoConnect) {
      this.autoConnect = Boolean.valueOf(autoConnect);
   }

   public void setPciSlotNumber(int pciSlotNumber) {
      this.pciSlotNumber = Integer.valueOf(pciSlotNumber);
   }

   @Override
   public Integer getPciSlotNumber() {
      return this.pciSlotNumber;
   }

   public Integer getEhciPciSlotNumber() {
      return this.ehciPciSlotNumber;
   }

   /**
    * Unlike setPciSlotNumber, this takes a boxed Integer, so it can also store null in place of
    * the marker.
    */
   public void setEhciPciSlotNumber(Integer ehciPciSlotNumber) {
      this.ehciPciSlotNumber = ehciPciSlotNumber;
   }
}
