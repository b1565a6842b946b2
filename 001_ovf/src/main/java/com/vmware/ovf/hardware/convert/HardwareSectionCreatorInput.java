/*
 * Carries the input for hardware section creation: the hardware model and the virtual system OVF
 * id, both fixed at construction, plus an optional transport array.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.model.Hardware;

/**
 * The input used by hardware section creation.
 */
public class HardwareSectionCreatorInput {
   private final Hardware hardware;
   private String[] transport;
   private final String vsOvfId;

   public String[] getTransport() {
      return transport;
   }

   /**
    * The array reference is stored as given, not copied, and null is accepted.
    */
   public void setTransport(String[] transport) {
      this.transport = transport;
   }

   public HardwareSectionCreatorInput(Hardware hardware, String vsOvfId) {
      super();
      this.hardware = hardware;
      this.vsOvfId = vsOvfId;
   }

   public Hardware getHardware() {
      return hardware;
   }

   public String getVsOvfId() {
      return vsOvfId;
   }
}
