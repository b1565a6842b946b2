/*
 * Builds a VideoCard by writing display count, 3D and auto-detect flags, render type and two
 * memory sizes straight into the entity. It implements no extra builder interfaces and overrides
 * no finishing step, so callers reach these setters only through this concrete type.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.VideoCardRenderType;
import com.vmware.ovf.hardware.model.VideoCard;

public class VideoCardBuilder extends NestedHardwareBuilderSimple<VideoCard> {
   VideoCardBuilder(final AddCallback<? super VideoCard> addCallback) {
      super(addCallback);
   }

   @Override
   protected VideoCard createEntity() {
      return new VideoCard();
   }

   public void setEnable3d(final boolean enable3d) {
      this.entity.setEnable3d(enable3d);
   }

   public void setNumDisplays(final int numDisplays) {
      this.entity.setNumDisplays(numDisplays);
   }

   /**
    * Video RAM and graphics memory are separate values, and each setter writes only its own field.
    */
   public void setVideoRamSizeInKB(final int videoRamSizeInKB) {
      this.entity.setVideoRamSizeInKB(videoRamSizeInKB);
   }

   public void setGraphicsMemorySizeInKB(final int graphicsMemorySizeInKB) {
      this.entity.setGraphicsMemorySizeInKB(graphicsMemorySizeInKB);
   }

   public void setUseAutoDetect(final boolean useAutoDetect) {
      this.entity.setUseAutoDetect(useAutoDetect);
   }

   public void setRenderType(final VideoCardRenderType renderType) {
      this.entity.setRenderType(renderType);
   }
}
