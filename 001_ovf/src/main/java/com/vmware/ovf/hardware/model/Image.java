/*
 * An immutable reference to a named piece of content, with a content id and a size; SIZE_NOT_KNOWN
 * (-1) marks an unknown size.
 */
package com.vmware.ovf.hardware.model;

public class Image {
   
   public static final long SIZE_NOT_KNOWN = -1;
   
   private final String name;
   private final String contentId;
   private final long size;
   
   /**
    * The arguments come in the order content id, name, size.
    */
   public Image(String contentId, String name, long size) {
      // The null check runs only when assertions are enabled, and contentId is not checked.
      assert (name != null) : "Name cannot be null";
      this.contentId = contentId;
      this.name = name;
      this.size = size;
   }
   
   public String getContentId() {
      return contentId;
   }
   
   public String getName() {
      return name;
   }
   
   public long getSize() {
      return size;
   }
   
   @Override
   public String toString() {
      return new StringBuilder(String.valueOf(name)).append("-content(").append(contentId).append(")")
                                    .append("-size(").append(size).append(")")
                                    .toString();
   }
   
}
