/*
 * Defines the qualified XML names and plain key strings for one extension namespace, with nested
 * classes grouping further keys by device kind.
 */
package com.vmware.ovf;

import javax.xml.namespace.QName;

/**
 * Defines VMware extensions used in OVF.
 */
public class VmwConstants {

   /**
    * Every QName in this class is built with this namespace, so changing it changes all of them at
    * once.
    */
   private static final String NS = "http://www.vmware.com/schema/ovf";

   public static final QName VMW_CORES_PER_SOCKET = new QName(NS, "CoresPerSocket");

   // VMW Config constants
   public static final QName VMW_CONFIG = new QName(NS, "Config");
   /**
    * This and VMW_CONFIG_VALUE are equal under QName.equals to VMW_EXTRA_CONFIG_KEY and
    * VMW_EXTRA_CONFIG_VALUE, since each pair joins NS with the same local part.
    */
   public static final QName VMW_CONFIG_KEY = new QName(NS, "key");
   public static final QName VMW_CONFIG_VALUE = new QName(NS, "value");
   /**
    * Keys from here on are plain strings, unlike the QNames above, so they carry no namespace of
    * their own.
    */
   public static final String VMW_CONFIG_KEY_PCI_SLOT = "slotInfo.pciSlotNumber";
   public static final String VMW_CONFIG_KEY_ALLOW_GUEST_CONTROL = "connectable.allowGuestControl";
   public static final String VMW_CONFIG_KEY_SHARES_LEVEL = "sharesLevel";
   public static final String VMW_CONFIG_KEY_NESTED_HV_ENABLED = "nestedHVEnabled";
   public static final String VMW_CONFIG_KEY_MEMORY_HOT_ADD_ENABLED = "memoryHotAddEnabled";
   public static final String VMW_CONFIG_KEY_CPU_HOT_ADD_ENABLED = "cpuHotAddEnabled";
   public static final String VMW_CONFIG_KEY_CPU_HOT_REMOVE_ENABLED = "cpuHotRemoveEnabled";
   public static final String VMW_CONFIG_KEY_VIRTUAL_ICH7M_PRESENT = "virtualICH7MPresent";
   public static final String VMW_CONFIG_KEY_VIRTUAL_SMC_PRESENT = "virtualSMCPresent";
   public static final String VMW_CONFIG_KEY_BIOS_UUID = "uuid";
   public static final String VMW_CONFIG_KEY_FIRMWARE = "firmware";
   /**
    * Named as a value for the VMW_CONFIG_KEY_FIRMWARE key rather than as a key itself.
    */
   public static final String VMW_CONFIG_FIRMWARE_VALUE_EFI = "efi";
   public static final String VMW_CONFIG_KEY_EFI_SECURE_BOOT_ENABLED = "bootOptions.efiSecureBootEnabled";
   public static final String VMW_CONFIG_KEY_VBS_ENABLED = "flags.vbsEnabled";
   public static final String VMW_CONFIG_KEY_VVTD_ENABLED = "flags.vvtdEnabled";

   // NVRAM extra config
   public static final String VMW_EXTRA_CONFIG_KEY_NVRAM = "nvram";

   // VMW extra config constants
   public static final QName VMW_EXTRA_CONFIG = new QName(NS, "ExtraConfig");
   /**
    * Because NS and the local parts match the Config pair, a QName comparison alone cannot tell
    * these two names from the ones used for Config.
    */
   public static final QName VMW_EXTRA_CONFIG_KEY = new QName(NS, "key");
   public static final QName VMW_EXTRA_CONFIG_VALUE = new QName(NS, "value");

   // StorageGroup
   public static final QName VMW_STORAGE_GROUP = new QName(NS, "StorageGroup");

   // Constants about each VMware-specific extension on a resource type
   public static class NetworkAdapterConstants {
      /**
       * Keys in the nested classes are plain strings like the top-level keys; nesting only groups
       * them by device kind.
       */
      public static final String VMW_CONFIG_KEY_WAKE_ON_LAN_ENABLED = "wakeOnLanEnabled";
   }

   public static class SerialPortConstants {
      public static final String VMW_CONFIG_KEY_YIELD_ON_POLL = "yieldOnPoll";
   }

   public static class USBControllerConstants {
      /**
       * Shares the dotted slotInfo prefix with VMW_CONFIG_KEY_PCI_SLOT but is a separate key
       * string.
       */
      public static final String VMW_CONFIG_KEY_EHCI_PCI_SLOT = "slotInfo.ehciPciSlotNumber";
      public static final String VMW_CONFIG_KEY_AUTO_CONNECT_DEVICES = "autoConnectDevices";
   }

   public static class VideoCardConstants {
      public static final String VMW_CONFIG_KEY_ENABLE_3D_SUPPORT = "enable3DSupport";
      public static final String VMW_CONFIG_KEY_VIDEO_RAM_SIZE_KB = "videoRamSizeInKB";
      public static final String VMW_CONFIG_KEY_NUM_DISPLAYS = "numDisplays";
      public static final String VMW_CONFIG_KEY_MEMORY_SIZE_KB = "graphicsMemorySizeInKB";
      public static final String VMW_CONFIG_KEY_USE_AUTO_DETECT = "useAutoDetect";
      public static final String VMW_CONFIG_KEY_USE_3D_RENDERER = "use3dRenderer";
   }
}
