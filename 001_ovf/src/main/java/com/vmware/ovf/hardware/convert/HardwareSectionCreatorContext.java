package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.handler.ovf11.DiskSectionElement;
import com.vmware.ovf.hardware.model.HardwareBase;
import com.vmware.ovf.ost.EnvelopeElement;

import java.util.Collection;

/**
 * The formatter registers elements that live outside the hardware section through this interface,
 * and reports what it created for each OST object.
 */
public interface HardwareSectionCreatorContext {
   ////
   // Top-level context
   ////
   Collection<EnvelopeElement.References.FileElement> getFileElements();

   /**
    * Unlike the network and storage-group methods, this contract says nothing about rejecting
    * duplicates.
    */
   void addFileElement(EnvelopeElement.References.FileElement fileElement);

   /**
    * Returns the disk elements registered so far, including those added through addDiskElement
    * during the current formatting.
    */
   Collection<DiskSectionElement.DiskElement> getDiskElements();

   /**
    * Disk elements added here are meant to be found later through getDiskElements().
    */
   void addDiskElement(DiskSectionElement.DiskElement diskElement);

   /**
    * Adds new Network element to context.
    * Will be rejected if network element with same name already exists.
    *
    * @param networkName
    */
   void addNetworkElementIfNotExists(String networkName);

   /**
    * Adds new StoragePolicy (Group) element to context.
    * Will be rejected if a storage policy with same name already exists.
    *
    * @param storageGroupName
    */
   String addStorageGroupSectionIfNotExists(String storageGroupName);

   /**
    * Adds new Storage element to context.
    *
    * @param diskStorage
    */
   void addStorageSection(String diskStorage);

   ////
   // Hardware Section context
   ////

   /**
    * Records the item instance id for an OST object.
    *
    * @param ostObject any OST object that can be hardware linked to a created OVF device (controller, slot, disk...)
    * @param itemInstanceId ID of the OVF device that has been created for
    *          this OST device (in other words: belongs to an OVF item that
    *          has been created for that OST device!).
    */
   void recordInstanceId(HardwareBase ostObject, int itemInstanceId);

   /**
    * Map the virtual system's OVF id to idStr of the NvramFileElement.
    *
    * @param vsId
    * @param nvramFileIdStr
    */
   void recordVsOvfIdToNvramFileId(String vsId, String nvramFileIdStr);
}
