package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.USBControllerType;

import java.util.Collection;

/**
 * Maps USB controller types to RASD ResourceSubType strings in both directions.
 */
public class RasdToUSBControllerType {
   private static final RasdEnumMap<USBControllerType> TYPE_TO_RASD = new RasdEnumMap<>();
   static {
      TYPE_TO_RASD.put(USBControllerType.EHCI, "vmware.usb.ehci");
      TYPE_TO_RASD.put(USBControllerType.XHCI, "vmware.usb.xhci");      
   }

   /**
    * Gets the corresponding UsbControllerType that corresponds to the given RASD String.
    *
    * @param rasdUSBControllerType the rasd sub resource type
    *
    * @return the corresponding UsbControllerType that corresponds to the given RASD String
    */
   public static USBControllerType getFromRasdUSBControllerType(final String rasdUSBControllerType) {
      // Case-sensitive. Unknown strings return null instead of throwing.
      return TYPE_TO_RASD.getFromRasd(rasdUSBControllerType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given type enum value.
    *
    * @param type the enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to the given type enum value
    */
   public static String getToRasdUSBControllerType(final USBControllerType type) {
      // Returns null for a type without a mapping.
      return TYPE_TO_RASD.getToRasd(type);
   }

   /**
    * Return the RASD values representing USB controller sub types in the scope of the Sto instance.
    *
    * @return the RASD values representing USB controller sub types in the scope of the Sto instance
    */
   public static Collection<String> getSupportedUSBControllerTypeRasdValues() {
      // A live key view holding the two registered strings.
      return TYPE_TO_RASD.getLegalRasdValues();
   }
}
