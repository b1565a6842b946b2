/*
 * Turns a Hardware model into the items of an OVF virtual hardware section, building each device
 * as a RASD item through the shared builder and adding VMware config entries where RASD has no
 * matching element. run() calls one handler per device kind in a fixed order, and every item takes
 * the next value of a single instance ID counter. The map from device to instance ID lets later
 * items (disks, drives, NVDIMMs) name earlier controllers as their parent, so controllers must be
 * emitted first. Disk and file elements, network and storage group sections go into the shared
 * context, and each build failure is logged and recorded as an internal error instead of stopping
 * the run.
 */
package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.Constants;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.VmwConstants;
import com.vmware.ovf.handler.ovf11.CimResourceSubType;
import com.vmware.ovf.handler.ovf11.CimResourceType;
import com.vmware.ovf.handler.ovf11.DiskSectionElement.DiskElement;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement.SystemElement;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.DriveSubType;
import com.vmware.ovf.hardware.DriveType;
import com.vmware.ovf.hardware.FloppyType;
import com.vmware.ovf.hardware.HardwareCommons;
import com.vmware.ovf.hardware.HardwareVersion;
import com.vmware.ovf.hardware.NetworkAdapterType;
import com.vmware.ovf.hardware.NvmControllerType;
import com.vmware.ovf.hardware.NvmType;
import com.vmware.ovf.hardware.SoundCardType;
import com.vmware.ovf.hardware.USBControllerType;
import com.vmware.ovf.hardware.VideoCardRenderType;
import com.vmware.ovf.hardware.model.Allocation;
import com.vmware.ovf.hardware.model.ConnectedAware;
import com.vmware.ovf.hardware.model.Cpu;
import com.vmware.ovf.hardware.model.Disk;
import com.vmware.ovf.hardware.model.DiskController;
import com.vmware.ovf.hardware.model.DiskControllerAware;
import com.vmware.ovf.hardware.model.Drive;
import com.vmware.ovf.hardware.model.Floppy;
import com.vmware.ovf.hardware.model.Hardware;
import com.vmware.ovf.hardware.model.HardwareBase;
import com.vmware.ovf.hardware.model.Image;
import com.vmware.ovf.hardware.model.Memory;
import com.vmware.ovf.hardware.model.NetworkAdapter;
import com.vmware.ovf.hardware.model.Nvdimm;
import com.vmware.ovf.hardware.model.NvdimmController;
import com.vmware.ovf.hardware.model.ParallelPort;
import com.vmware.ovf.hardware.model.PciSlotAware;
import com.vmware.ovf.hardware.model.SerialPort;
import com.vmware.ovf.hardware.model.SharesLevel;
import com.vmware.ovf.hardware.model.SoundCard;
import com.vmware.ovf.hardware.model.USBController;
import com.vmware.ovf.hardware.model.UnitNumberAware;
import com.vmware.ovf.hardware.model.VideoCard;
import com.vmware.ovf.hardware.util.UnitNumberAwareComparator;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.EnvelopeElement.References.FileElement;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.springframework.util.StringUtils;

class HardwareSectionFormatter {
   private static final Logger logger = LoggerHelper.getLogger(HardwareSectionFormatter.class);

   /**
    * Also the source of the transport values and of the id that handleNvram records the NVRAM file
    * against.
    */
   private final HardwareSectionCreatorInput input;

   private final Hardware hardware;

   /**
    * Shared with the other section writers: it collects file, disk, network and storage group
    * elements and records each item's instance ID, so IDs and file/disk numbering depend on what
    * is already in it.
    */
   private final HardwareSectionCreatorContext context;

   /**
    * Receives the System element, every finished Item and the transport string.
    */
   private final VirtualHardwareSectionElement.Builder builder;

   /**
    * Collects warnings (such as a negative virtual quantity) and errors (each OvfException from a
    * builder) so that formatting can go on past a bad value.
    */
   private final HardwareSectionCreatorIssues issues;

   // Map of instance ID of hardware devices that have them
   private final Map<HardwareBase, Integer> itemToInstanceId = new HashMap<>();
   /**
    * Maps an image content ID to the disk ID created for it (for example "vmdisk3"), so images
    * that share content reuse one Disk element across all disks and NVDIMMs of this formatter.
    */
   private final Map<String, String> contentIdToHostResource = new HashMap<>();
   /**
    * Next instance ID to hand out; handleVersion takes 0, so the first device item (the CPU, if
    * present) gets 1.
    */
   private int currentInstanceId = 0;

   /**
    * Copied from the input at construction; only handleTransport reads it.
    */
   private String[] transport;

   public HardwareSectionFormatter(HardwareSectionCreatorInput input, HardwareSectionCreatorContext context,
         VirtualHardwareSectionElement.Builder builder, HardwareSectionCreatorIssues issues) {
      this.input = input;
      this.hardware = input.getHardware();
      this.context = context;
      this.builder = builder;
      this.issues = issues;
      this.transport = input.getTransport();
   }

   /**
    * Logs the cause and records an internal-error issue; callers go on, so the item being built
    * simply lacks the element that failed.
    */
   private void onOvfException(String msg, OvfException e) {
      logger.error(e, msg);
      OvfIssue issue = OvfIssue.createInternalError(msg);
      this.issues.addError(issue);
   }

   /**
    * Skips null values, so optional properties can be passed straight in; on a build error the
    * item is still finished without this element.
    */
   private void addRasdElement(ItemElement.Builder itemElementBuilder,
         QName qName,
         Object value,
         boolean required) {
      if (value == null) {
         return;
      }
      // Every value is written as its toString(), e.g. Integer 2 becomes "2" and Boolean true
      // becomes "true".
      String stringValue = value.toString();
      try {
         Element.Builder valueBuilder = Element.valueBuilder();
         valueBuilder.required(required);
         Element element = valueBuilder.build(qName, stringValue);
         itemElementBuilder.element(element);
      } catch (OvfException e) {
         String msg = "Error setting element " + qName + " to " + value + ": " + e.getMessage();
         onOvfException(msg, e);
      }
   }

   /**
    * Same as the four-argument form with the element marked required.
    */
   private void addRasdElement(ItemElement.Builder itemElementBuilder,
         QName qName,
         Object value) {
      addRasdElement(itemElementBuilder, qName, value, true);
   }

   /**
    * Negative quantities are not written at all; they become a warning instead, so the item goes
    * out without a VirtualQuantity.
    */
   private void addRasdVirtualQuantity(ItemElement.Builder itemElementBuilder, int value) {
      QName qName = Constants.RASD_VIRTUAL_QUANTITY;
      if (value >= 0) {
         addRasdElement(itemElementBuilder, qName, value);
      } else {
         String stringValue = Integer.toString(value);
         OvfIssue issue = OvfIssue.createInvalidElementValueIssue(null, qName, stringValue);
         this.issues.addWarning(issue);
      }
   }

   /**
    * -1 is the model's "not set" sentinel for int properties; with assertions off the -1 would be
    * written as it is.
    */
   private void addRasdIntElement(ItemElement.Builder itemElementBuilder, QName qName, int value) {
      assert value != -1 : "Value set for " + qName + " was not set";
      addRasdElement(itemElementBuilder, qName, value);
   }

   /**
    * Needs a current Ovf context to know which attribute name marks an element as not required; it
    * then sets that attribute to "false".
    */
   private void setNotRequired(Element.Builder elementBuilder) {
      Ovf context = Ovf.getContext();
      assert context != null : "No OVF context";
      QName requiredAttrQName = context.requiredAttr();
      elementBuilder.attribute(requiredAttrQName, Boolean.FALSE.toString());
   }

   /**
    * Writes a VMware-specific element whose text is the value, marked not required so readers that
    * do not know it can ignore it.
    */
   private void addVmwElement(ItemElement.Builder itemElementBuilder,
         QName qName,
         Object value) {
      if (value == null) {
         return;
      }
      String stringValue = value.toString();
      Element.Builder elementBuilder = Element.valueBuilder();
      elementBuilder.tagName(qName);
      elementBuilder.tagValue(stringValue);
      this.setNotRequired(elementBuilder);
      try {
         Element element = elementBuilder.build();
         itemElementBuilder.element(element);
      } catch (OvfException e) {
         String msg = "Error building VMW element: " + e.getMessage();
         onOvfException(msg, e);
      }
   }

   /**
    * Writes a VMware config element that carries the key and the value's text as attributes
    * instead of element text, also marked not required.
    */
   private void addVmwConfigElement(ItemElement.Builder itemElementBuilder,
         String key,
         Object value) {
      if (value == null) {
         return;
      }
      String stringValue = value.toString();
      Element.Builder elementBuilder = Element.builder();
      elementBuilder.tagName(VmwConstants.VMW_CONFIG);
      this.setNotRequired(elementBuilder);
      elementBuilder.attribute(VmwConstants.VMW_CONFIG_KEY, key);
      elementBuilder.attribute(VmwConstants.VMW_CONFIG_VALUE, stringValue);
      try {
         Element element = elementBuilder.build();
         itemElementBuilder.element(element);
      } catch (OvfException e) {
         String msg = "Error building VMW element: " + e.getMessage();
         onOvfException(msg, e);
      }
   }

   /**
    * Skips values that HardwareCommons.isOptionalIntegerSet rejects, so unset optional integers
    * never reach the output.
    */
   private void addVmwConfigIntegerElement(ItemElement.Builder itemElementBuilder,
         String key,
         Integer value) {
      if (!HardwareCommons.isOptionalIntegerSet(value)) {
         return;
      }
      addVmwConfigElement(itemElementBuilder, key, value);
   }

   /**
    * Skips null so that an unset Boolean writes nothing rather than "false".
    */
   private void addVmwConfigBooleanElement(ItemElement.Builder itemElementBuilder,
         String key,
         Boolean value) {
      if (value == null) {
         return;
      }
      addVmwConfigElement(itemElementBuilder, key, value);
   }

   /**
    * Starts every device item: takes the next instance ID, records it in both the local map and
    * the context, then adds InstanceID, ResourceType, ElementName and Description in that order (a
    * null description is left out). The caller adds more elements and must call finishItemElement.
    */
   private ItemElement.Builder beginItemElement(HardwareBase hwBase, String description, String elementName, int resourceType) {
      ItemElement.Builder itemElementBuilder = ItemElement.itemBuilder();
      // Post-increment: the item gets the current value and the counter moves on, so IDs are
      // unique and rise in emission order.
      int instanceId = currentInstanceId++;
      // Later items look controllers up here by object, to write their Parent reference.
      itemToInstanceId.put(hwBase, instanceId);
      context.recordInstanceId(hwBase, instanceId);
      addRasdElement(itemElementBuilder, Constants.RASD_INSTANCE_ID, instanceId);
      addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_TYPE, resourceType);
      addRasdElement(itemElementBuilder, Constants.RASD_ELEMENT_NAME, elementName);
      addRasdElement(itemElementBuilder, Constants.RASD_DESCRIPTION, description);
      // Devices with a PCI slot get it as a VMware config entry only when the slot is set.
      if (hwBase instanceof PciSlotAware) {
         Integer pciSlotNumber = ((PciSlotAware) hwBase).getPciSlotNumber();
         if (HardwareCommons.isOptionalIntegerSet(pciSlotNumber)) {
            addVmwConfigIntegerElement(itemElementBuilder, VmwConstants.VMW_CONFIG_KEY_PCI_SLOT, pciSlotNumber);
         }
      }
      // The start-connected flag is written as AutomaticAllocation; null leaves the element out.
      if (hwBase instanceof ConnectedAware) {
         Boolean connected = ((ConnectedAware) hwBase).getStartConnected();
         if (connected != null) {
            addRasdElement(itemElementBuilder, Constants.RASD_AUTOMATIC_ALLOCATION, connected);
         }
      }
      return itemElementBuilder;
   }

   /**
    * Adds the item to the section builder; if building fails, the item is dropped and an error is
    * recorded, but its instance ID stays used.
    */
   private void finishItemElement(ItemElement.Builder itemElementBuilder) {
      try {
         ItemElement itemElement = itemElementBuilder.build();
         builder.item(itemElement);
      } catch (OvfException e) {
         String msg = "Error building item: " + e.getMessage();
         onOvfException(msg, e);
      }
   }

   /**
    * Writes the System element. It takes an instance ID from the shared counter but is not put in
    * the device map, because nothing refers to it as a parent.
    */
   private void handleVersion() {
      final HardwareVersion hwVersion = hardware.getHardwareVersion();
      int instanceId = currentInstanceId++;
      // The hardware version name becomes the VirtualSystemType.
      String systemType = hwVersion.getName();
      try {
         SystemElement system = SystemElement.createBuilder().
               elementName("Virtual Hardware Family").
               instanceId(Integer.toString(instanceId)).
               systemType(systemType).
               build();
         builder.system(system);
      } catch (OvfException e) {
         String msg = "Error building system element: " + e.getMessage();
         onOvfException(msg, e);
      }
   }

   /**
    * Null allocation adds nothing; each field is checked on its own, so any subset may appear.
    */
   private void addAllocation(ItemElement.Builder itemElementBuilder, Allocation allocation) {
      if (allocation == null) {
         return;
      }
      Integer limit = allocation.getLimit();
      if (HardwareCommons.isOptionalIntegerSet(limit)) {
         // A set limit of 0 or more is written; negative limits are left out.
         if (limit >= 0) {
            addRasdElement(itemElementBuilder, Constants.RASD_LIMIT, limit);
         }
      }
      Integer reservation = allocation.getReservation();
      if (HardwareCommons.isOptionalIntegerSet(reservation)) {
         // Only a reservation above zero is written, so a reservation of 0 produces no element.
         if (reservation > 0) {
            addRasdElement(itemElementBuilder, Constants.RASD_RESERVATION, reservation);
         }
      }
      SharesLevel sharesLevel = allocation.getSharesLevel();
      Integer shares = allocation.getShares();
      // Shares go into Weight whenever they are non-null, with no range check.
      if (shares != null) {
         addRasdElement(itemElementBuilder, Constants.RASD_WEIGHT, shares);
      }
      if (sharesLevel != null) {
         String s = RasdToSharesLevel.getToRasdSharesLevel(sharesLevel);
         // The shares level has no RASD element, so it goes into a VMW config entry
         addVmwConfigElement(itemElementBuilder, VmwConstants.VMW_CONFIG_KEY_SHARES_LEVEL, s);
      }
   }

   /**
    * Writes the processor item, e.g. 2 CPUs give the ElementName "2 virtual CPU(s)" and
    * VirtualQuantity 2; the CPU's allocation adds Limit, Reservation, Weight and shares level.
    */
   private void handleCpu() {
      Cpu cpu = hardware.getCpu();
      if (cpu == null) {
         return;
      }
      int cpuNums = cpu.getCpuNums();
      ItemElement.Builder itemElementBuilder = beginItemElement(cpu, "Number of Virtual CPUs", cpuNums + " virtual CPU(s)", CimResourceType.PROCESSOR);
      addRasdVirtualQuantity(itemElementBuilder, cpuNums);
      // Hard-coding -- these are always the allocation units
      addRasdElement(itemElementBuilder, Constants.RASD_ALLOCATION_UNITS, "hertz * 10^6");
      Allocation allocation = cpu.getAllocation();
      addAllocation(itemElementBuilder, allocation);
      int coresPerSocket = cpu.getCoresPerSocket();
      // -1 means cores per socket was not given, so no VMware element is written.
      if (-1 != coresPerSocket) {
         addVmwElement(itemElementBuilder, VmwConstants.VMW_CORES_PER_SOCKET, coresPerSocket);
      }
      finishItemElement(itemElementBuilder);
   }

   /**
    * Writes the memory item in megabytes, e.g. 4096 gives "4096MB of memory" with VirtualQuantity
    * 4096.
    */
   private void handleMemory() {
      Memory memory = hardware.getMemory();
      if (memory == null) {
         return;
      }
      int memoryMb = memory.getMemoryMb();
      ItemElement.Builder itemElementBuilder = beginItemElement(memory, "Memory Size", memoryMb + "MB of memory", CimResourceType.MEMORY);
      addRasdVirtualQuantity(itemElementBuilder, memoryMb);
      // Hard-coding -- always bytes * 2^20
      addRasdElement(itemElementBuilder, Constants.RASD_ALLOCATION_UNITS, "byte * 2^20");
      Allocation allocation = memory.getAllocation();
      addAllocation(itemElementBuilder, allocation);
      finishItemElement(itemElementBuilder);
   }

   /**
    * A VM-wide storage group adds its group section to the context (only once per name) and then a
    * storage section that points at the returned group ID.
    */
   private void handleGlobalStorageGroup() {
      String storageGroupName = hardware.getStorageGroupName();
      if (storageGroupName != null) {
         String storageGroupId = context.addStorageGroupSectionIfNotExists(storageGroupName);
         context.addStorageSection(storageGroupId);
      }
   }

   /**
    * Writes one item per controller of a kind; numbering restarts at 1 for each call, e.g. two
    * SCSI controllers give "SCSI Controller 1" and "SCSI Controller 2".
    */
   private void buildDiskControllers(Collection<DiskController> diskControllers,
         int cimResourceType,
         String description) {
      int elementNumber = 1;
      for (DiskController diskController : diskControllers) {
         String elementName = description + " " + elementNumber++;
         ItemElement.Builder itemElementBuilder = beginItemElement(diskController, description, elementName, cimResourceType);
         // The controller only has a bus number, so the address is set to it
         int busNumber = diskController.getBusNumber();
         // Bus number must be set; it becomes the RASD Address.
         addRasdIntElement(itemElementBuilder, Constants.RASD_ADDRESS, busNumber);
         DiskControllerType type = diskController.getType();
         DiskControllerSubType subType = diskController.getSubType();
         // SATA and NVMe controllers share the OTHER_STORAGE resource type, so without an explicit
         // sub-type only NVMe gets one, to tell it apart; a SATA controller with no sub-type gets
         // none.
         if (cimResourceType == CimResourceType.OTHER_STORAGE
               && subType == null) {
            // Add in sub-type for controller types that are really controllers behind
            // the SATA controller
            String subResourceType;
            switch (type) {
            case NVME: {
               subResourceType = CimResourceSubType.NVME_CONTROLLER;
               break;
            }
            default:
               subResourceType = null;
               break;
            }
            if (subResourceType != null) {
               addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_SUB_TYPE, subResourceType);
            }
         } else if (subType != null) {
            // Otherwise, create a sub-type if specified
            String subResourceType = RasdToDiskControllerSubType.getToRasdResourceSubType(type, subType);
            addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_SUB_TYPE, subResourceType);
         }
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * Order fixes instance IDs: all SCSI, then SATA, NVMe and IDE. Must run before handleDisks and
    * handleDrives, which look these controllers up.
    */
   private void handleDiskControllers() {
      final Collection<DiskController> scsiControllers = hardware.getDiskControllersOfType(DiskControllerType.SCSI);
      buildDiskControllers(scsiControllers, CimResourceType.PARALLEL_SCSI_HBA, "SCSI Controller");
      final Collection<DiskController> sataControllers = hardware.getDiskControllersOfType(DiskControllerType.SATA);
      buildDiskControllers(sataControllers, CimResourceType.OTHER_STORAGE, "SATA Controller");
      final Collection<DiskController> nvmeControllers = hardware.getDiskControllersOfType(DiskControllerType.NVME);
      buildDiskControllers(nvmeControllers, CimResourceType.OTHER_STORAGE, "NVMe Controller");
      final Collection<DiskController> ideControllers = hardware.getDiskControllersOfType(DiskControllerType.IDE);
      buildDiskControllers(ideControllers, CimResourceType.IDE_CONTROLLER, "IDE Controller");
   }

   /**
    * One item per USB controller; a known type appears both in the Description and, after mapping,
    * as ResourceSubType.
    */
   private void handleUSBControllers() {
      final Collection<USBController> usbControllers = hardware.getUSBControllers();
      for (USBController usbController : usbControllers) {
         USBControllerType type = usbController.getType();
         String description;
         if (type != null) {
            description = "USB Controller (" + type + ")";
         } else {
            description = "USB Controller";
         }
         ItemElement.Builder itemElementBuilder = beginItemElement(usbController, description, "USB controller", CimResourceType.USB_CONTROLLER);
         if (type != null) {
            String rasdSubType = RasdToUSBControllerType.getToRasdUSBControllerType(type);
            addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_SUB_TYPE, rasdSubType);
         }
         addVmwConfigBooleanElement(itemElementBuilder, VmwConstants.USBControllerConstants.VMW_CONFIG_KEY_AUTO_CONNECT_DEVICES, usbController.getAutoConnect());
         // The EHCI PCI slot is written only when set, separately from the controller's own PCI
         // slot written by beginItemElement.
         addVmwConfigIntegerElement(itemElementBuilder, VmwConstants.USBControllerConstants.VMW_CONFIG_KEY_EHCI_PCI_SLOT, usbController.getEhciPciSlotNumber());
         finishItemElement(itemElementBuilder);
      }

   }

   /**
    * Links a disk or drive to its controller: Parent is the controller's instance ID and
    * AddressOnParent is the unit number. The controller must already have been emitted by this
    * formatter, or the lookup finds nothing.
    */
   private void addDiskControllerReference(DiskControllerAware item, ItemElement.Builder itemElementBuilder) {
      DiskController diskController = item.getDiskController();
      assert(diskController != null) : "No disk controller for " + item;
      // Find the instance ID for this controller in the map -- we should have already created this
      Integer controllerInstanceId = itemToInstanceId.get(diskController);
      assert(controllerInstanceId != null) : "Disk controller " + diskController
            + " for " + item + " did not map to instance id";
      addRasdIntElement(itemElementBuilder, Constants.RASD_PARENT, controllerInstanceId);
      int unitNumber = item.getUnitNumber();
      addRasdIntElement(itemElementBuilder, Constants.RASD_ADDRESS_ON_PARENT, unitNumber);
   }

   /**
    * Returns the ID of the File element for an image, reusing an existing one whose href equals
    * the image name, so two devices on the same image share one File entry.
    */
   private String ensureFileReference(Image image) {
      FileElement.Builder fileElementBuilder = FileElement.createBuilder();
      String href = image.getName();
      // Reuse IDs for files
      Collection<FileElement> fileElements = context.getFileElements();
      for (FileElement fileElement : fileElements) {
         String curHref = fileElement.getHref();
         if (href.equals(curHref)) {
            return fileElement.getId();
         }
      }
      // New IDs follow the context's file count, e.g. with two files already present the new one
      // is "file3".
      String fileRef = "file" + (fileElements.size() + 1);
      fileElementBuilder.id(fileRef);
      fileElementBuilder.href(image.getName());
      long size = image.getSize();
      // -1 means the size is unknown, so the size attribute is left out.
      if (-1 != size) {
         fileElementBuilder.size(size);
      }
      try {
         FileElement newFileElement = fileElementBuilder.build();
         context.addFileElement(newFileElement);
      } catch (OvfException e) {
         String msg = "Error building file element: " + e.getMessage();
         this.onOvfException(msg, e);
      }
      return fileRef;
   }

   /**
    * Ensure that disk sections exists for the given list of images.
    *
    * @param images A list of images in "bottom-up" order, the primary image
    *       at the bottom, and the last image being the "highest" image
    * @return the "host resource" suitable for use within the top-level item
    *       corresponding to the underlying disk
    */
   private String ensureDiskSection(Collection<Image> images, long capacity, long populatedSize) {
      // Null is returned when there are no images; the caller then writes no HostResource.
      String hostResource = null;
      HardwareConverterStaticFlags.assertDiskImagesBottomUp();
      if (images.size() > 0) {
         // Works on a reversed copy, so the caller's list is left in its bottom-up order.
         List<Image> imagesTopDown = new ArrayList<Image>(images);
         Collections.reverse(imagesTopDown);
         String previousDiskId = null;
         // Example: images [A, B, C] are visited as C, B, A; C gets no parentRef, B points to C, A
         // points to B, and the result is "ovf:/disk/" plus A's disk ID.
         for (int i = 0; i < imagesTopDown.size(); i++) {
            Image image = imagesTopDown.get(i);
            String contentId = image.getContentId();

            // An image whose content ID was already turned into a disk creates no new Disk
            // element; its disk ID just becomes the parent of the next image.
            if (contentId != null && contentIdToHostResource.containsKey(contentId)) {
               previousDiskId= contentIdToHostResource.get(contentId);
            } else {
               DiskElement.Builder diskElementBuilder = DiskElement.newBuilder();
               Collection<DiskElement> currentDiskElements = context.getDiskElements();
               // New IDs follow the context's disk count, e.g. with no disks yet the first is
               // "vmdisk1".
               String diskId = "vmdisk" + (currentDiskElements.size() + 1);
               diskElementBuilder.diskId(diskId);
               if (previousDiskId != null) {
                  diskElementBuilder.parentRef(previousDiskId);
               }
               String fileRef = ensureFileReference(image);
               diskElementBuilder.fileRef(fileRef);
               // Every Disk element is declared as a stream-optimized VMDK, and each image in the
               // chain gets the device's full capacity.
               diskElementBuilder.format("http://www.vmware.com/interfaces/specifications/vmdk.html#streamOptimized");
               diskElementBuilder.capacity(capacity);

               // Only the last visited image, and only if it creates a new element here, gets the
               // populated size; -1 means unknown.
               if (-1 != populatedSize && imagesTopDown.size() - 1 == i) {
                  // Populated size applies to the last image visited
                  diskElementBuilder.populatedSize(populatedSize);
               }

               try {
                  DiskElement diskElement = diskElementBuilder.build();
                  context.addDiskElement(diskElement);
               } catch (OvfException e) {
                  String msg = "Error building disk element: " + e.getMessage();
                  onOvfException(msg, e);
               }
               // Images without a content ID are never shared and always get a new Disk element.
               if (contentId != null) {
                  this.contentIdToHostResource.put(contentId, diskId);
               }
               previousDiskId = diskId;
            }
         }
         // previousDiskId now holds the disk of the last visited image, whether new or reused.
         hostResource = "ovf:/disk/" + previousDiskId;
      }
      return hostResource;
   }

   /**
    * Writes one "Hard Disk n" item per disk, numbered from 1, with no Description; each needs its
    * controller already emitted.
    */
   private void handleDisks() {
      Collection<Disk> disks = hardware.getDisks();
      int elementNumber = 1;
      for (Disk disk : disks) {
         String elementName = "Hard Disk " + elementNumber++;
         ItemElement.Builder itemElementBuilder = beginItemElement(disk, null, elementName, CimResourceType.DISK_DRIVE);
         addDiskControllerReference(disk, itemElementBuilder);
         List<Image> images = disk.getImages();
         String hostResource = ensureDiskSection(images, disk.getCapacity(), disk.getPopulatedSize());
         if (hostResource != null) {
            addRasdElement(itemElementBuilder, Constants.RASD_HOST_RESOURCE, hostResource);
         }
         String storageGroupName = disk.getStorageGroupName();
         if (storageGroupName != null) {
            String storageGroupId = context.addStorageGroupSectionIfNotExists(storageGroupName);
            // Per-disk storage group is written as a non-required VMware element carrying the
            // group ID from the context.
            addRasdElement(itemElementBuilder, VmwConstants.VMW_STORAGE_GROUP, storageGroupId, false);
         }
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * Removable media point at a file, not at a disk, so HostResource uses the "ovf:/file/" form,
    * e.g. "ovf:/file/file2".
    */
   private void addFileRefIfSet(Image image, ItemElement.Builder itemElementBuilder) {
      if (image != null) {
         String fileRef = ensureFileReference(image);
         String hostResource = "ovf:/file/" + fileRef;
         addRasdElement(itemElementBuilder, Constants.RASD_HOST_RESOURCE, hostResource);
      }
   }

   /**
    * Every drive is named "CD/DVD Drive n" whatever its type; only the CIM resource type comes
    * from the drive type.
    */
   private void handleDrives() {
      Collection<Drive> drives = hardware.getDrives();
      int elementNumber = 1;
      for (Drive drive : drives) {
         DriveType type = drive.getType();
         String elementName = "CD/DVD Drive " + elementNumber++;
         int cimResourceType = CimToDriveType.getCimResourceType(type);
         ItemElement.Builder itemElementBuilder = beginItemElement(drive, null, elementName, cimResourceType);
         addDiskControllerReference(drive, itemElementBuilder);
         DriveSubType subType = drive.getSubType();
         if (subType != null) {
            String rasdSubType = RasdToDriveSubType.getToRasdResourceSubType(subType);
            addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_SUB_TYPE, rasdSubType);
         }
         Image image = drive.getImage();
         addFileRefIfSet(image, itemElementBuilder);
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * Floppies have no controller Parent; the bus number is written as AddressOnParent and must be
    * set.
    */
   private void handleFloppies() {
      Collection<Floppy> floppies = hardware.getFloppies();
      int elementNumber = 1;
      for (Floppy floppy : floppies) {
         String elementName = "Floppy Drive " + elementNumber++;
         ItemElement.Builder itemElementBuilder = beginItemElement(floppy, "Floppy Drive", elementName, CimResourceType.FLOPPY_DRIVE);
         int busNumber = floppy.getBusNumber();
         addRasdIntElement(itemElementBuilder, Constants.RASD_ADDRESS_ON_PARENT, busNumber);
         FloppyType type = floppy.getType();
         if (type != null) {
            String rasdType = RasdToFloppyType.getToRasdFloppyType(type);
            addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_SUB_TYPE, rasdType);
         }
         Image image = floppy.getImage();
         addFileRefIfSet(image, itemElementBuilder);
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * Writes rasd:Connection holding the network name, as a required element.
    */
   private void addNetworkConnection(NetworkAdapter networkAdapter,
         ItemElement.Builder itemElementBuilder,
         String networkName) {
      Element.Builder rasdElementBuilder = Element.valueBuilder();
      try {
         Element rasdElement = rasdElementBuilder.build(Constants.RASD_CONNECTION, networkName);
         itemElementBuilder.element(rasdElement);
      } catch (OvfException e) {
         String msg = "Error creating rasd:connection element " + Constants.RASD_CONNECTION + " with valure " + networkName + ": " + e.getMessage();
         onOvfException(msg, e);
      }
   }

   /**
    * Each named network is added to the context's network section once, then referenced by name
    * from the adapter's Connection.
    */
   private void handleNetwork() {
      Collection<NetworkAdapter> networkAdapters = hardware.getNetworkAdapters();
      int elementNumber = 1;
      for (NetworkAdapter networkAdapter : networkAdapters) {
         String elementName = "Network adapter " + elementNumber++;
         ItemElement.Builder itemElementBuilder = beginItemElement(networkAdapter, null, elementName, CimResourceType.ETHERNET_ADAPTER);
         NetworkAdapterType type = networkAdapter.getType();
         if (type != null) {
            String rasdSubResourceType = RasdToNetworkAdapterType.getToRasdResourceType(type);
            addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_SUB_TYPE, rasdSubResourceType);
         }
         String networkName = networkAdapter.getNetworkName();
         if (networkName != null) {
            context.addNetworkElementIfNotExists(networkName);
            addNetworkConnection(networkAdapter, itemElementBuilder, networkName);
         }
         // The MAC address is written as Address; a null MAC leaves it out.
         addRasdElement(itemElementBuilder, Constants.RASD_ADDRESS, networkAdapter.getMacAddress());
         addVmwConfigBooleanElement(itemElementBuilder, VmwConstants.NetworkAdapterConstants.VMW_CONFIG_KEY_WAKE_ON_LAN_ENABLED, networkAdapter.getWakeOnLanEnabled());
         addVmwConfigBooleanElement(itemElementBuilder, VmwConstants.VMW_CONFIG_KEY_ALLOW_GUEST_CONTROL, networkAdapter.getAllowGuestControl());
         // The ordinal must be set; it becomes AddressOnParent, giving the adapter's position.
         int ordinal = networkAdapter.getOrdinal();
         addRasdIntElement(itemElementBuilder, Constants.RASD_ADDRESS_ON_PARENT, ordinal);
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * Sorts a copy, so the hardware model's collection keeps its order.
    */
   private <T extends UnitNumberAware> List<T> getOrderedByUnitNumber(Collection<T> unordered) {
      List<T> asList = new ArrayList<>(unordered);
      Collections.sort(asList, UnitNumberAwareComparator.getInstance());
      return asList;
   }

   /**
    * Sorting first makes the "Parallel port n" numbers and instance IDs follow unit number order.
    */
   private void handleParallelPorts() {
      List<ParallelPort> parallelPorts = getOrderedByUnitNumber(hardware.getParallelPorts());
      int elementNumber = 1;
      for (ParallelPort parallelPort : parallelPorts) {
         String elementName = "Parallel port " + elementNumber++;
         ItemElement.Builder itemElementBuilder = beginItemElement(parallelPort, null, elementName, CimResourceType.PARALLEL_PORT);
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * Sorted like parallel ports; the only extra setting is yield-on-poll, written when non-null.
    */
   private void handleSerialPorts() {
      List<SerialPort> serialPorts = getOrderedByUnitNumber(hardware.getSerialPorts());
      int elementNumber = 1;
      for (SerialPort serialPort : serialPorts) {
         String elementName = "Serial port " + elementNumber++;
         ItemElement.Builder itemElementBuilder = beginItemElement(serialPort, null, elementName, CimResourceType.SERIAL_PORT);
         addVmwConfigBooleanElement(itemElementBuilder, VmwConstants.SerialPortConstants.VMW_CONFIG_KEY_YIELD_ON_POLL, serialPort.getYieldOnPoll());
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * Each video card is "Video card" with no number; all settings are optional VMware config
    * entries, each left out when unset.
    */
   private void handleVideoCards() {
      Collection<VideoCard> videoCards = hardware.getVideoCards();
      for (VideoCard videoCard : videoCards) {
         ItemElement.Builder itemElementBuilder = beginItemElement(videoCard, null, "Video card", CimResourceType.GRAPHICS);
         // Mark the video card item as not required
         itemElementBuilder.required(false);
         addVmwConfigBooleanElement(itemElementBuilder, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_ENABLE_3D_SUPPORT, videoCard.getEnable3d());
         addVmwConfigIntegerElement(itemElementBuilder, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_NUM_DISPLAYS, videoCard.getNumDisplays());
         addVmwConfigIntegerElement(itemElementBuilder, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_VIDEO_RAM_SIZE_KB, videoCard.getVideoRamSizeInKB());
         addVmwConfigIntegerElement(itemElementBuilder, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_MEMORY_SIZE_KB, videoCard.getGraphicsMemorySizeInKB());
         addVmwConfigBooleanElement(itemElementBuilder, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_USE_AUTO_DETECT, videoCard.getUseAutoDetect());
         VideoCardRenderType renderType = videoCard.getRenderType();
         if (renderType != null) {
            String renderTypeString = RasdToVideoCardRenderType.getToRasdVideoCardRenderType(renderType);
            addVmwConfigElement(itemElementBuilder, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_USE_3D_RENDERER, renderTypeString);
         }
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * A missing type falls back to SOUNDBLASTER, so every sound card item carries a
    * ResourceSubType.
    */
   private void handleSoundCards() {
      Collection<SoundCard> soundCards = hardware.getSoundCards();
      for (SoundCard soundCard : soundCards) {
         ItemElement.Builder itemElementBuilder = beginItemElement(soundCard, null, "Sound card", CimResourceType.OTHER);
         SoundCardType type = soundCard.getType();
         if (type == null) {
            type = SoundCardType.SOUNDBLASTER;
            logger.info("No type on sound card, defaulting to {0}", type);
         }
         String rasdType = RasdToSoundCardType.getToRasdSoundCardType(type);
         addRasdElement(itemElementBuilder, Constants.RASD_RESOURCE_SUB_TYPE, rasdType);
         finishItemElement(itemElementBuilder);
      }
   }

   /**
    * NVDIMM controllers and modules are numbered from 0, unlike the other devices. Controllers are
    * all written before any module so that each module can find its controller's instance ID.
    */
   private void handleNonVolatileMemory() {
      Collection<NvdimmController> controllers = hardware.getNvdimmControllers();
      int controllerNumber = 0;
      for (NvdimmController controller : controllers) {
         int rasdType = CimResourceType.OTHER_STORAGE;
         String rasdSubtype = RasdToNvmControllerType.getToRasdResourceSubType(NvmControllerType.NVDIMM);
         String elementName = "NVDIMM Controller " + controllerNumber++;
         ItemElement.Builder itemBuilder = beginItemElement(controller, null, elementName, rasdType);

         addRasdElement(itemBuilder, Constants.RASD_RESOURCE_SUB_TYPE, rasdSubtype);
         int busNumber = controller.getBusNumber();
         // Bus number must be set; it becomes the controller's Address.
         assert(busNumber != -1);
         addRasdIntElement(itemBuilder, Constants.RASD_ADDRESS, busNumber);

         finishItemElement(itemBuilder);
      }
      Collection<Nvdimm> nvdimms = hardware.getNvdimms();
      int moduleNumber = 0;
      for (Nvdimm nvdimm : nvdimms) {
         int rasdType = CimResourceType.OTHER_STORAGE;
         String rasdSubtype = RasdToNvmType.getToRasdResourceSubType(NvmType.NVDIMM);
         String elementName = "NVDIMM " + moduleNumber++;
         ItemElement.Builder itemBuilder = beginItemElement(nvdimm, null, elementName, rasdType);

         addRasdElement(itemBuilder, Constants.RASD_RESOURCE_SUB_TYPE, rasdSubtype);

         // The module's controller must be one of those emitted in the loop above, or the lookup
         // finds no instance ID.
         NvdimmController controller = nvdimm.getNvdimmController();
         assert(controller != null);
         Integer controllerId = itemToInstanceId.get(controller);
         assert(controllerId != null);
         addRasdIntElement(itemBuilder, Constants.RASD_PARENT, controllerId);

         int unitNumber = nvdimm.getUnitNumber();
         assert(unitNumber != -1);
         addRasdIntElement(itemBuilder, Constants.RASD_ADDRESS_ON_PARENT, unitNumber);

         List<Image> images = nvdimm.getImages();
         // Module images go through the same Disk element chain as hard disks, sharing content-ID
         // reuse and disk numbering with them.
         String hostResource = ensureDiskSection(images, nvdimm.getCapacity(), nvdimm.getPopulatedSize());
         if (hostResource != null) {
            addRasdElement(itemBuilder, Constants.RASD_HOST_RESOURCE, hostResource);
         }
         String storageGroupName = nvdimm.getStorageGroupName();
         if (storageGroupName != null) {
            String storageGroupId = context.addStorageGroupSectionIfNotExists(storageGroupName);
            addRasdElement(itemBuilder, VmwConstants.VMW_STORAGE_GROUP, storageGroupId, false);
         }

         finishItemElement(itemBuilder);
      }
   }

   /**
    * Transport values are joined with single spaces, e.g. {"a", "b"} becomes "a b", and set on the
    * section as they are.
    */
   private void handleTransport() {
      if (!StringUtils.isEmpty(transport)) {
         // passthrough from input
         builder.transport(StringUtils.arrayToDelimitedString(transport, " "));
      }
   }

   /**
    * NVRAM gets only a File element, with no item; its file ID is recorded in the context against
    * the input's vs OVF ID.
    */
   private void handleNvram() {
     Image nvram = hardware.getNvram();
     if (nvram != null) {
       String nvramFileId = ensureFileReference(nvram);
       context.recordVsOvfIdToNvramFileId(input.getVsOvfId(), nvramFileId);
     }
   }

   /**
    * Order matters: instance IDs follow this sequence, and controllers (in handleDiskControllers
    * and within handleNonVolatileMemory) come before the devices that name them as Parent.
    */
   public void run() {
      handleVersion();
      handleCpu();
      handleMemory();
      handleGlobalStorageGroup();
      handleDiskControllers();
      handleUSBControllers();
      handleDisks();
      handleDrives();
      handleFloppies();
      handleNetwork();
      handleParallelPorts();
      handleSerialPorts();
      handleVideoCards();
      handleSoundCards();
      handleNonVolatileMemory();
      handleTransport();
      handleNvram();
   }

   /**
    * Entry point: creates a fresh formatter for one hardware section and runs it; results land in
    * builder, context and issues rather than a return value.
    */
   public static void createHardwareSection(HardwareSectionCreatorInput input,
         HardwareSectionCreatorContext context,
         VirtualHardwareSectionElement.Builder builder,
         HardwareSectionCreatorIssues issues) {
      HardwareSectionFormatter formatter = new HardwareSectionFormatter(input, context, builder, issues);
      formatter.run();
   }
}
