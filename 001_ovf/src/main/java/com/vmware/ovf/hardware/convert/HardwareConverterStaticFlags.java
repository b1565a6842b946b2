package com.vmware.ovf.hardware.convert;

/**
 * Provides some constants for fine-tuning the behavior of the {@link HardwareSectionParser} and the {@link HardwareSectionFormatter}.
 */
public class HardwareConverterStaticFlags {
   /**
    * If <code>true</code>, then controller type is part of the unique controller identifier
    * and indicated by its bus number, i.e. it is allowed to create an OVF with an OST controller of type
    * <code>com.vmware.ovf.hardware.DiskControllerType.SCSI</code>
    * and another OST controller of type <code>com.vmware.ovf.hardware.DiskControllerType.IDE</code>
    * that proclaim to have the same bus number. 
    * If <code>false</code>, a controller type definition represents a "higher level aggregation" that can possess different controller of different types.
    */
   private static final boolean CONTROLLER_BUS_NUMBER_UNIQUE_PER_TYPE = true;

   /**
    * Reads the compile-time constant. It is private, so outside code can only act on this flag
    * through assertBusNumberUniquePerType().
    */
   private static boolean isControllerBusNumberUniquePerType() {
      return CONTROLLER_BUS_NUMBER_UNIQUE_PER_TYPE;
   }

   /**
    * Call this where logic relies on bus numbers being unique per controller type. It throws an
    * AssertionError explicitly, so it fires whether or not JVM assertions are enabled. With the
    * constant set to true it never throws.
    */
   public static void assertBusNumberUniquePerType() {
      if (! isControllerBusNumberUniquePerType()) {
         throw new AssertionError("Invalid assumption wrt controller bus number uniqueness");
      }
   }

   /**
    * If <code>true</code>, then add minimum controllers for controller types if controllers of these types exist in the OST (but without slot occupations, ovf ids etc),
    * as well as for slot occupations of disks if the OST defines disks that reference file elements but no controller slot.
    * If <code>false</code>, no minimum controllers will be added to the createdOVF.
    */
   private static final boolean ADD_MINIMUM_CONTROLLERS = false;

   /**
    * Currently always false. Code guarded by this flag does not run.
    */
   public static boolean isAddMinimumControllers() {
      return ADD_MINIMUM_CONTROLLERS;
   }

   /** Prefix for the minimum controllers created with ADD_MINIMUM_CONTROLLERS. */
   public static final String ADD_MINIMUM_CONTROLLERS_NAME_PREFIX = "Minimum controller";

   /**
    * If <code>true</code>, then if ADD_MINIMUM_CONTROLLERS is <code>true</code> then try to add the VMW preference element to the minimum controllers that were added due to the 
    * minimum controller creation of the OST.
    */
   private static final boolean CREATE_PREFERRED_CONTROLLER = true;

   /**
    * Returns its constant without checking isAddMinimumControllers(). Callers must combine the two
    * flags themselves.
    */
   public static boolean isCreatePreferredController() {
      return CREATE_PREFERRED_CONTROLLER;
   }

   /** If <code>true</code>, create the disk controller elements also if the disk controller type is unspecified / has no VMW extension. */
   private static final boolean ALLOW_UNSPECIFIED_CONTROLLER = true;

   public static boolean isAllowUnspecifiedController() {
      return ALLOW_UNSPECIFIED_CONTROLLER;
   }

   /** If <code>true</code>, create the disk controller slots also if the disk controller slots type is unspecified / has no VMW extension. */
   private static final boolean ALLOW_UNSPECIFIED_SLOT_ON_CONTROLLER = true;

   public static boolean isAllowUnspecifiedSlotOnController() {
      return ALLOW_UNSPECIFIED_SLOT_ON_CONTROLLER;
   }

   /**
    * If <code>true</code>, then disks are drawn in a bottom-up fashion.
    */
   private static final boolean DISK_IMAGES_BOTTOM_UP = true;

   private static boolean areDiskImagesBottomUp() {
      return DISK_IMAGES_BOTTOM_UP;
   }

   /**
    * Guards logic that depends on bottom-up disk image order. The explicit throw does not depend
    * on the -ea setting, and with the constant true it never throws.
    */
   public static void assertDiskImagesBottomUp() {
      if (! areDiskImagesBottomUp()) {
         throw new AssertionError("Assumed disk images to be ordered bottom-up");
      }
   }

   /**
    * If <code>true</code>, then dynamic disks are only relevant on imports.
    */
   private static final boolean DYNAMIC_DISKS_ONLY_ON_IMPORTS = true;

   private static boolean areDynamicDisksOnlyRelevantOnImports() {
      return DYNAMIC_DISKS_ONLY_ON_IMPORTS;
   }

   /**
    * Guards import-only handling of dynamic disks. It throws only if the constant above is changed
    * to false.
    */
   public static void assertDynamicDisksOnlyOnImports() {
      if (! areDynamicDisksOnlyRelevantOnImports()) {
         throw new AssertionError("Assumed dynamic disks to only be relevant on import");
      }
   }

   /**
    * If this flag is set, then get the default memory amount from the hardware config.
    */
   private static final boolean TAKE_DEFAULT_MEMORY_FROM_HARDWARE_CONFIG = false;

   /**
    * Currently always false.
    */
   public static boolean isTakeDefaultMemoryFromHardwareConfig() {
      return TAKE_DEFAULT_MEMORY_FROM_HARDWARE_CONFIG;
   }

   /**
    * Unlike the assert-style flags, this one is exposed as a plain getter and is currently false.
    */
   private static final boolean ENFORCE_MEMORY_LIMITS = false;

   public static boolean isEnforceMemoryLimits() {
      return ENFORCE_MEMORY_LIMITS;
   }
}
