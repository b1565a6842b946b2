package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.hardware.VideoCardRenderType;

import java.util.Collection;

/**
 * Maps video card render modes to RASD strings in both directions.
 */
class RasdToVideoCardRenderType {

   private static final RasdEnumMap<VideoCardRenderType> VIDEO_CARD_RENDER_TYPE_TO_RASD = new RasdEnumMap<>();

   static {
      // All three strings are lowercase and must stay distinct, because the map rejects a string
      // under two modes.
      VIDEO_CARD_RENDER_TYPE_TO_RASD.put(VideoCardRenderType.AUTOMATIC, "automatic");
      VIDEO_CARD_RENDER_TYPE_TO_RASD.put(VideoCardRenderType.HARDWARE, "hardware");
      VIDEO_CARD_RENDER_TYPE_TO_RASD.put(VideoCardRenderType.SOFTWARE, "software");
   }

   /**
    * Gets the corresponding VideoCardRenderType that corresponds to the given RASD String.
    *
    * @param rasdSubResourceType the rasd sub resource type
    *
    * @return the corresponding VideoCardRenderType that corresponds to the given RASD String
    */
   public static VideoCardRenderType getFromRasdVideoCardRenderType(final String rasdSubResourceType) {
      // Case-sensitive, so "Automatic" returns null. Unmapped input returns null.
      return VIDEO_CARD_RENDER_TYPE_TO_RASD.getFromRasd(rasdSubResourceType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given VideoCardRenderType enum value.
    *
    * @param videoCardRenderType the enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to the given VideoCardRenderType enum value
    */
   public static String getToRasdVideoCardRenderType(final VideoCardRenderType videoCardRenderType) {
      // Each mode always converts to its lowercase string.
      return VIDEO_CARD_RENDER_TYPE_TO_RASD.getToRasd(videoCardRenderType);
   }

   /**
    * Return the RASD values representing VideoCardRenderType controller sub types in the scope of the Sto instance.
    *
    * @return the RASD values representing VideoCardRenderType controller sub types in the scope of the Sto instance
    */
   public static Collection<String> getSupportedVideoCardRenderRasdTypes() {
      // A live view of the three registered strings.
      return VIDEO_CARD_RENDER_TYPE_TO_RASD.getLegalRasdValues();
   }

}
