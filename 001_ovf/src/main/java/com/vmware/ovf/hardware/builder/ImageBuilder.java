/*
 * Collects an image's name, size and content id through setters. finishAndAdd then builds one
 * Image from them and passes it to the callback given at construction.
 */
package com.vmware.ovf.hardware.builder;

import com.vmware.ovf.hardware.model.Image;

/**
 * Builds an image and hands it to the callback of the entity that holds it.
 */
public class ImageBuilder {
   public interface AddCallback {
      void add(Image image);
   }

   private final AddCallback addCallback;
   private String name;
   /**
    * Stays Image.SIZE_NOT_KNOWN unless setSize is called.
    */
   private long size = Image.SIZE_NOT_KNOWN;
   private String contentId;

   public ImageBuilder(final AddCallback addCallback) {
      this.addCallback = addCallback;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public void setSize(final long size) {
      this.size = size;
   }

   public void setContentId(final String contentId) {
      this.contentId = contentId;
   }

   /**
    * Each call builds a new Image from the current fields, so calling it twice adds two images.
    */
   public void finishAndAdd() {
      addCallback.add(new Image(contentId, name, size));
   }
}
