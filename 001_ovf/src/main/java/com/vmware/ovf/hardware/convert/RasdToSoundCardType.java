package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.handler.ovf11.CimResourceSubType;
import com.vmware.ovf.hardware.SoundCardType;

import java.util.Collection;

/**
 * Maps sound card types to RASD ResourceSubType strings in both directions.
 */
class RasdToSoundCardType {

   private static final RasdEnumMap<SoundCardType> SOUND_CARD_TYPE_TO_RASD = new RasdEnumMap<SoundCardType>();

   static {
      SOUND_CARD_TYPE_TO_RASD.put(SoundCardType.ENSONIQ, CimResourceSubType.SOUNDCARD_ENSONIQ1371);
     SOUND_CARD_TYPE_TO_RASD.put(SoundCardType.HDAUDIO, CimResourceSubType.SOUNDCARD_HDAUDIO);
     SOUND_CARD_TYPE_TO_RASD.put(SoundCardType.SOUNDBLASTER, CimResourceSubType.SOUNDCARD_SB16);
   }

   /**
    * Gets the corresponding SoundCardType that corresponds to the given RASD String.
    *
    * @param rasdSubResourceType the rasd sub resource type
    *
    * @return the corresponding SoundCardType that corresponds to the given RASD String
    */
   public static SoundCardType getFromRasdSoundCardType(final String rasdSubResourceType) {
      // Case-sensitive. Any string outside the three registered ones returns null.
      return SOUND_CARD_TYPE_TO_RASD.getFromRasd(rasdSubResourceType);
   }

   /**
    * Gets the corresponding RASD String that corresponds to the given soundCardType enum value.
    *
    * @param soundCardType the enum value to lookup in this STO
    *
    * @return the corresponding RASD String that corresponds to the given soundCardType enum value
    */
   public static String getToRasdSoundCardType(final SoundCardType soundCardType) {
      // Returns null for a SoundCardType without a mapping.
      return SOUND_CARD_TYPE_TO_RASD.getToRasd(soundCardType);
   }

   /**
    * Return the RASD values representing SoundCard controller sub types in the scope of the Sto instance.
    *
    * @return the RASD values representing SoundCard controller sub types in the scope of the Sto instance
    */
   public static Collection<String> getSupportedSoundCardRasdTypes() {
      // A live view of the registered strings, filled once in the static block.
      return SOUND_CARD_TYPE_TO_RASD.getLegalRasdValues();
   }

}
