/*
 * Describes an NVDIMM device with capacity and populated size (both -1 until set), a unit number
 * on its NvdimmController, sizing info, a storage group name and the images behind it. It mirrors
 * Disk but links to an NvdimmController. setNvdimmController does not add this device to the
 * controller's nvdimms collection, so the two sides are set separately.
 */
package com.vmware.ovf.hardware.model;

import java.util.ArrayList;
import java.util.List;

public class Nvdimm extends HardwareBase implements NvdimmControllerAware {

   private long capacity = -1;
   private long populatedSize = -1;
   private int unitNumber = -1;
   // information about allocationUnits and resizability of disks
   private DiskDynamicInfo dynamicInfo;
   private String storageGroupName;
   private NvdimmController controller;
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
   public NvdimmController getNvdimmController() {
      return controller;
   }

   public void setNvdimmController(NvdimmController controller) {
      this.controller = controller;
   }

   public String getStorageGroupName() {
      return storageGroupName;
   }

   public void setStorageGroupName(String storageGroupName) {
      this.storageGroupName = storageGroupName;
   }

   /**
    * Returns the live list. addImage appends in call order and does not check for duplicates or
    * null.
    */
   public List<Image> getImages() {
      return images;
   }

   public void addImage(Image image) {
      images.add(image);
   }

   public long getCapacity() {
      return capacity;
   }

   public void setCapacity(long capacity) {
      this.capacity = capacity;
   }

   public long getPopulatedSize() {
      return populatedSize;
   }

   public void setPopulatedSize(long populatedSize) {
      this.populatedSize = populatedSize;
   }

   public DiskDynamicInfo getDynamicInfo() {
      return dynamicInfo;
   }

   public void setDynamicInfo(DiskDynamicInfo dynamicInfo) {
      this.dynamicInfo = dynamicInfo;
   }

}
