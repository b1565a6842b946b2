/*
 * Describes one virtual disk: its place on a DiskController by unit number, its capacity and
 * populated size, optional sizing info and the images behind it. Unit number, capacity and
 * populated size start at -1 until set. setDiskController does not add this disk to the
 * DiskController's own disk collection, so the two sides are set separately.
 */
package com.vmware.ovf.hardware.model;

import java.util.ArrayList;
import java.util.List;

public class Disk extends HardwareBase implements DiskControllerAware {

   private int unitNumber = -1;
   private DiskController diskController;
   private long capacity = -1;
   // information about allocationUnits and resizability of disks
   private DiskDynamicInfo dynamicInfo;
   private long populatedSize = -1;
   private String storageGroupName;
   // disk format, images
   private final List<Image> images = new ArrayList<Image>();

   @Override
   public int getUnitNumber() {
      return unitNumber;
   }

   public void setUnitNumber(int unitNumber) {
      this.unitNumber = unitNumber;
   }

   @Override
   public DiskController getDiskController() {
      return diskController;
   }

   public void setDiskController(DiskController diskController) {
      this.diskController = diskController;
   }

   public long getCapacity() {
      return capacity;
   }

   public void setCapacity(long capacity) {
      this.capacity = capacity;
   }

   public DiskDynamicInfo getDynamicInfo() {
      return dynamicInfo;
   }

   public void setDynamicInfo(DiskDynamicInfo dynamicInfo) {
      this.dynamicInfo = dynamicInfo;
   }

   public long getPopulatedSize() {
      return populatedSize;
   }

   public void setPopulatedSize(long populatedSize) {
      this.populatedSize = populatedSize;
   }

   public String getStorageGroupName() {
      return storageGroupName;
   }

   public void setStorageGroupName(String storageGroupName) {
      this.storageGroupName = storageGroupName;
   }

   /**
    * Returns the live list, not a copy, so changes the caller makes show up in this disk. addImage
    * appends in call order and does not check for duplicates.
    */
   public List<Image> getImages() {
      return images;
   }

   public void addImage(Image image) {
      images.add(image);
   }

}
