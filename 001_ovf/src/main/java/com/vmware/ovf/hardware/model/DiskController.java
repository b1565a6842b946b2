/*
 * Models a disk controller with a bus number, type, subtype and PCI slot, and keeps collections of
 * the disks and drives attached to it. addDisk and addDrive only append to those collections.
 * Neither sets the child's controller link, which Disk.setDiskController and
 * Drive.setDiskController hold separately.
 */
package com.vmware.ovf.hardware.model;

import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.HardwareCommons;

import java.util.ArrayList;
import java.util.Collection;

public class DiskController extends HardwareBase implements PciSlotAware {

   private int busNumber = -1;
   private DiskControllerType type;
   private DiskControllerSubType subType;
   private Integer pciSlotNumber = HardwareCommons.INTEGER_NOT_SET_OPTIONAL;
   private final Collection<Disk> disks = new ArrayList<Disk>();
   private final Collection<Drive> drives = new ArrayList<Drive>();
   
   public int getBusNumber() {
      return busNumber;
   }

   /**
    * Despite its parameter name, this stores the bus number, which stays -1 until set.
    */
   public void setBusNumber(int slotNumber) {
      this.busNumber = slotNumber;
   }

   public DiskControllerType getType() {
      return type;
   }

   public void setType(DiskControllerType type) {
      this.type = type;
   }

   public DiskControllerSubType getSubType() {
      return subType;
   }

   public void setSubType(DiskControllerSubType subType) {
      this.subType = subType;
   }

   @Override
   public Integer getPciSlotNumber() {
      return pciSlotNumber;
   }

   public void setPciSlotNumber(int pciSlotNumber) {
      this.pciSlotNumber = pciSlotNumber;
   }

   /**
    * Returns the live collection, so callers can change it directly; the same goes for getDrives.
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
}
