/*
 * Video card model that holds two memory sizes in KB, a 3D flag, a display count, an auto-detect
 * flag and a render type on top of the HardwareBase fields. Each accessor reads or writes one
 * field directly, with no checks across fields.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.VideoCardRenderType;

public class VideoCard extends HardwareBase {
   private Integer videoRamSizeInKB;
   private Boolean enable3d;
   private Integer graphicsMemorySizeInKB;
   private Integer numDisplays;
   private Boolean useAutoDetect;
   private VideoCardRenderType renderType;

   /**
    * Five optional fields start at the shared not-set markers, and renderType is left null. The
    * setters take boxed values, so passing null replaces a marker with null rather than restoring
    * the marker.
    */
   public VideoCard() {
      this.videoRamSizeInKB = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
      this.enable3d = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
      this.graphicsMemorySizeInKB = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
      this.numDisplays = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
      this.useAutoDetect = HardwareCommons.BOOLEAN_NOT_SET_OPTIONAL;
   }

   public Integer getVideoRamSizeInKB() {
      return this.videoRamSizeInKB;
   }

   /**
    * The value is stored as given, with no range check; for example, 4096 is kept as 4096 KB.
    */
   public void setVideoRamSizeInKB(Integer videoRamSizeInKB) {
      this.videoRamSizeInKB = videoRamSizeInKB;
   }

   public Boolean getEnable3d() {
      return this.enable3d;
   }

   public void setEnable3d(Boolean enable3d) {
      this.enable3d = enable3d;
   }

   public Integer getGraphicsMemorySizeInKB() {
      return this.graphicsMemorySizeInKB;
   }

   public void setGraphicsMemorySizeInKB(Integer graphicsMemorySizeInKB) {
      this.graphicsMemorySizeInKB = graphicsMemorySizeInKB;
   }

   public Boolean getUseAutoDetect() {
      return this.useAutoDetect;
   }

   public void setUseAutoDetect(Boolean useAutoDetect) {
      this.useAutoDetect = useAutoDetect;
   }

   public Integer getNumDisplays() {
      return this.numDisplays;
   }

   public void setNumDisplays(Integer numDisplays) {
      this.numDisplays = numDisplays;
   }

   public VideoCardRenderType getRenderType() {
      return this.renderType;
   }

   public void setRenderType(VideoCardRenderType renderType) {
      this.renderType = renderType;
   }
}
