/*
 * Gathers a virtual machine's whole hardware description: the version, the Cpu, the Memory, a
 * storage group name, an NVRAM Image, and one collection for each kind of controller and device.
 * Each collection is final and is filled through its add method or through the live collection its
 * getter returns. Devices are held here apart from their controllers. Adding a Disk here does not
 * touch any DiskController's own disk collection, and adding a DiskController here does not touch
 * its disks.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.HardwareVersion;

import java.util.ArrayList;
import java.util.Collection;

public class Hardware extends HardwareBase {

   private HardwareVersion hardwareVersion;

   /*
    * CPU/RAM
    */
   private Cpu cpu;
   private Memory memory;

   /*
    * A named location for storage of the VM files.
    */
   private String storageGroupName;

   /*
    * Controllers
    */
    private final Collection<DiskController> diskControllers = new ArrayList<DiskController>();
    /**
     * These are ArrayLists, as are the device collections below, so each keeps insertion order and
     * accepts the same object more than once.
     */
    private final Collection<NvdimmController> nvdimmControllers = new ArrayList<NvdimmController>();
    private final Collection<USBController> usbControllers = new ArrayList<USBController>();

   /*
    * Physical Devices
    */    
    private final Collection<Disk> disks = new ArrayList<Disk>();
    private final Collection<Drive> drives = new ArrayList<Drive>();
    private final Collection<Floppy> floppies = new ArrayList<Floppy>();
    private final Collection<NetworkAdapter> networkAdapters = new ArrayList<NetworkAdapter>();
    private final Collection<Nvdimm> nvdimms = new ArrayList<Nvdimm>();       
    private final Collection<ParallelPort> parallelPorts = new ArrayList<ParallelPort>();       
    private final Collection<SerialPort> serialPorts = new ArrayList<SerialPort>();       
    private final Collection<VideoCard> videoCards = new ArrayList<VideoCard>();       
    private final Collection<SoundCard> soundCards = new ArrayList<SoundCard>();

    /**
     * The NVRAM image is null until setNvram is called, and it is kept apart from the device
     * collections.
     */
    private Image nvram;

   public HardwareVersion getHardwareVersion() {
      return hardwareVersion;
   }

   public void setHardwareVersion(HardwareVersion hardwareVersion) {
      this.hardwareVersion = hardwareVersion;
   }

   public Cpu getCpu() {
      return cpu;
   }

   public void setCpu(Cpu cpu) {
      this.cpu = cpu;
   }

   public Memory getMemory() {
      return memory;
   }

   public void setMemory(Memory memory) {
      this.memory = memory;
   }

   public String getStorageGroupName() {
      return storageGroupName;
   }

   public void setStorageGroupName(String storageGroupName) {
      this.storageGroupName = storageGroupName;
   }

   /**
    * Replaces any earlier NVRAM image; passing null clears it.
    */
   public void setNvram(Image image) {
      nvram = image;
   }

   public Image getNvram() {
      return nvram;
   }

   /**
    * Returns the live collection, so adding through it has the same effect as addDiskController.
    */
   public Collection<DiskController> getDiskControllers() {
       return diskControllers;
   }

   /**
    * Appends without checking for null or duplicates.
    */
   public void addDiskController(DiskController diskController) {
       diskControllers.add(diskController);
   }

   /**
    * Builds a new list of the controllers whose type equals the argument, in insertion order, and
    * changing that list does not affect this Hardware. Because equals is called on the argument,
    * controllers with a null type never match. A null argument throws NullPointerException as soon
    * as there is at least one controller, and an empty controller collection returns an empty
    * list.
    */
   public Collection<DiskController> getDiskControllersOfType(DiskControllerType type) {
      final Collection<DiskController> result = new ArrayList<DiskController>();
      for (DiskController diskController : diskControllers) {
         if (type.equals(diskController.getType())) {
            result.add(diskController);
         }
      }
      return result;
   }

   public Collection<NvdimmController> getNvdimmControllers() {
       return nvdimmControllers;
   }

   public void addNvdimmController(NvdimmController nvdimmController) {
       nvdimmControllers.add(nvdimmController);
   }

   public Collection<USBController> getUSBControllers() {
       return usbControllers;
   }

   public void addUSBController(USBController usbController) {
       usbControllers.add(usbController);
   }

   /**
    * Each device getter from here on returns its live collection rather than a copy.
    */
   public Collection<Disk> getDisks() {
       return disks;
   }

   public void addDisk(Disk disk) {
       disks.add(disk);
   }

   public Collection<Drive> getDrives() {
       return drives;
   }

   public void addDrive(Drive drive) {
       drives.add(drive);
   }

   public Collection<Floppy> getFloppies() {
       return floppies;
   }

   public void addFloppy(Floppy floppy) {
       floppies.add(floppy);
   }

   public Collection<NetworkAdapter> getNetworkAdapters() {
       return networkAdapters;
   }

   public void addNetworkAdapter(NetworkAdapter networkAdapter) {
       networkAdapters.add(networkAdapter);
   }

   public Collection<Nvdimm> getNvdimms() {
       return nvdimms;
   }

   public void addNvdimm(Nvdimm nvdimm) {
       nvdimms.add(nvdimm);
   }

   public Collection<ParallelPort> getParallelPorts() {
       return parallelPorts;
   }

   public void addParallelPort(ParallelPort parallelPort) {
       parallelPorts.add(parallelPort);
   }

   public Collection<SerialPort> getSerialPorts() {
       return serialPorts;
   }

   public void addSerialPort(SerialPort serialPort) {
       serialPorts.add(serialPort);
   }

   public Collection<VideoCard> getVideoCards() {
       return videoCards;
   }

   public void addVideoCard(VideoCard videoCard) {
       videoCards.add(videoCard);
   }

   public Collection<SoundCard> getSoundCards() {
       return soundCards;
   }

   public void addSoundCard(SoundCard soundCard) {
       soundCards.add(soundCard);
   }
   
}
