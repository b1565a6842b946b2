/*
 * Resource subtype strings for controllers, sound cards and other devices, kept as public
 * constants so that callers compare against one shared spelling.
 */
package com.vmware.ovf.handler.ovf11;

public class CimResourceSubType {

   public static final String PCI_CONTROLLER = "vmware.pcicontroller";
   public static final String PS2_CONTROLLER = "vmware.ps2controller";
   public static final String SIO_CONTROLLER = "vmware.siocontroller";
   public static final String SOUNDCARD_ENSONIQ1371 = "vmware.soundcard.ensoniq1371";
   public static final String SOUNDCARD_HDAUDIO = "vmware.soundcard.hdaudio";
   public static final String SOUNDCARD_SB16 = "vmware.soundcard.sb16";
   public static final String VMCI = "vmware.vmci";
   public static final String NVME_CONTROLLER = "vmware.nvme";
   
}
