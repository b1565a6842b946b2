/*
 * Sound card kinds; getAll returns them as a list in declaration order.
 */
package com.vmware.ovf.hardware;

import java.util.Arrays;
import java.util.Collection;

public enum SoundCardType {

   ENSONIQ,
   HDAUDIO,
   SOUNDBLASTER;

   public static Collection<SoundCardType> getAll() {
      return Arrays.asList(values());
   }

}
