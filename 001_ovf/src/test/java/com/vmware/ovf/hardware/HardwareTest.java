/*
 * Exercises the hardware layer: items chosen per deployment configuration, checks on item
 * references and bounds, and conversion of a VirtualHardwareSection into the Hardware model
 * through HardwareConverter. It also covers turning that model back into a section through
 * HardwareSectionCreator, choosing a section by hardware version, and building a model with nested
 * builders. Inputs are variants of the ovf1.ovf resource made by string replacement, and withItem
 * inserts an extra Item right after the memory item. Parse-time checks surface through
 * parse(...).getErrors(), while placement and subtype checks surface only in the converter's
 * result.
 */
package com.vmware.ovf.hardware;

import static com.vmware.ovf.OvfTestSupport.keys;
import static com.vmware.ovf.OvfTestSupport.parse;
import static com.vmware.ovf.OvfTestSupport.parseOk;
import static com.vmware.ovf.OvfTestSupport.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfTestSupport;
import com.vmware.ovf.handler.ovf11.DiskSectionElement;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.handler.rasd.RasdParser;
import com.vmware.ovf.hardware.builder.DiskBuilder;
import com.vmware.ovf.hardware.builder.DiskControllerBuilder;
import com.vmware.ovf.hardware.builder.DiskControllerReference;
import com.vmware.ovf.hardware.builder.HardwareBuilder;
import com.vmware.ovf.hardware.builder.ImageBuilder;
import com.vmware.ovf.hardware.config.FixedHardwareConfigurationProvider;
import com.vmware.ovf.hardware.config.HardwareConfiguration;
import com.vmware.ovf.hardware.config.LenientHardwareConfiguration;
import com.vmware.ovf.hardware.config.LenientHardwareVersionProvider;
import com.vmware.ovf.hardware.convert.DefaultHardwareConverterContext;
import com.vmware.ovf.hardware.convert.HardwareConverter;
import com.vmware.ovf.hardware.convert.HardwareConverterInput;
import com.vmware.ovf.hardware.convert.HardwareConverterResult;
import com.vmware.ovf.hardware.convert.HardwareSectionCreator;
import com.vmware.ovf.hardware.convert.HardwareSectionCreatorContext;
import com.vmware.ovf.hardware.convert.HardwareSectionCreatorInput;
import com.vmware.ovf.hardware.convert.HardwareSectionCreatorResult;
import com.vmware.ovf.hardware.model.Disk;
import com.vmware.ovf.hardware.model.Hardware;
import com.vmware.ovf.hardware.model.HardwareBase;
import com.vmware.ovf.hardware.model.SharesLevel;
import com.vmware.ovf.hardware.select.HardwareSectionSelector;
import com.vmware.ovf.hardware.select.NoSupportedVersionsException;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.VirtualSystemElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class HardwareTest {

   private static final String OVF = resource("ovf1.ovf");
   /**
    * The anchor must match the resource byte for byte, including the newline and indentation; if
    * it does not, withItem changes nothing and the later counts fail.
    */
   private static final String MEMORY = "<rasd:VirtualQuantity>1024</rasd:VirtualQuantity>\n      </Item>";
   /**
    * The string ends with "\n  <VirtualSystem", so replacing the opening tag puts the section in
    * front of it and keeps the tag; "</VirtualSystem" does not match.
    */
   private static final String OPTIONS = "<DeploymentOptionSection><Info>Sizes</Info>"
         + "<Configuration ovf:id=\"small\" ovf:default=\"true\"><Label>Small</Label><Description>Small</Description></Configuration>"
         + "<Configuration ovf:id=\"large\"><Label>Large</Label><Description>Large</Description></Configuration>"
         + "</DeploymentOptionSection>\n  <VirtualSystem";

   private static String withItem(String xml, String item) {
      return xml.replace(MEMORY, MEMORY + item);
   }

   /**
    * Quantities are in megabytes because of "byte * 2^20", and the attributes argument must begin
    * with a space when it is not empty. The item reuses InstanceID 2.
    */
   private static String memoryItem(String attributes, int quantity) {
      return "<Item" + attributes + "><rasd:AllocationUnits>byte * 2^20</rasd:AllocationUnits><rasd:ElementName>memory</rasd:ElementName>"
            + "<rasd:InstanceID>2</rasd:InstanceID><rasd:ResourceType>4</rasd:ResourceType>"
            + "<rasd:VirtualQuantity>" + quantity + "</rasd:VirtualQuantity></Item>";
   }

   private static VirtualSystemElement system(EnvelopeElement envelope) {
      return (VirtualSystemElement) envelope.getContent();
   }

   private static HardwareConverterResult convert(EnvelopeElement envelope, String configuration) throws OvfException {
      // configuration names the deployment option whose items are used; the tests pass null when
      // no option applies.
      return HardwareConverter.parseHardwareSection(new HardwareConverterInput(system(envelope), configuration),
            new DefaultHardwareConverterContext(envelope));
   }

   @Test
   void itemsAreChosenPerConfigurationWithinTheirBounds() throws Exception {
      // Adds the options section and an extra memory item of 4096 MB that applies only to "large".
      String xml = withItem(OVF.replace("<VirtualSystem", OPTIONS), memoryItem(" ovf:configuration=\"large\"", 4096));
      EnvelopeElement envelope = parseOk(xml);
      VirtualHardwareSectionElement section = system(envelope).findSection(VirtualHardwareSectionElement.class);
      // The "large"-only item is left out of the "small" configuration's items.
      assertEquals(5, new RasdParser(section.getItems()).getConfiguration("small").size());
      // "large" picks the 4096 MB item over the default 1024 MB one, while "small" keeps 1024.
      assertEquals(4096, convert(envelope, "large").getHardware().getMemory().getMemoryMb());
      assertEquals(1024, convert(envelope, "small").getHardware().getMemory().getMemoryMb());

      assertEquals(List.of(OvfMessage.ELEMENT_VALUE_OUTSIDE_RANGE),
            keys(parse(withItem(OVF, memoryItem(" ovf:bound=\"max\"", 512))).getErrors()));
      assertTrue(parse(withItem(OVF, memoryItem(" ovf:bound=\"max\"", 2048))).getErrors().isEmpty());
   }

   @Test
   void itemsAreCheckedAgainstReferencesDisksAndNetworks() {
      // A HostResource must name a disk that exists in the disk section.
      assertEquals(List.of(OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN),
            keys(parse(OVF.replace("ovf:/disk/vmdisk1", "ovf:/disk/missing")).getErrors()));
      // A Connection must name a declared network.
      assertEquals(List.of(OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN),
            keys(parse(OVF.replace("<rasd:Connection>VM Network", "<rasd:Connection>Other")).getErrors()));
      assertEquals(List.of(OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN),
            keys(parse(withItem(OVF, memoryItem(" ovf:configuration=\"large\"", 4096))).getErrors()));
      assertEquals(List.of(OvfMessage.RESOURCE_TYPE_MISMATCH),
            keys(parse(withItem(OVF, memoryItem("", 4096).replace(">4</rasd:ResourceType>", ">3</rasd:ResourceType>"))).getErrors()));
   }

   @Test
   void convertsAHardwareSectionToTheModel() throws Exception {
      Hardware hardware = convert(parseOk(OVF), null).getHardware();
      assertEquals(HardwareVersion.getByName("vmx-13"), hardware.getHardwareVersion());
      assertEquals(2, hardware.getCpu().getCpuNums());
      Disk disk = hardware.getDisks().iterator().next();
      // 1073741824 is 2^30 bytes.
      assertEquals(1073741824L, disk.getCapacity());
      // The disk holds the same controller object the model lists, not an equal copy.
      assertSame(hardware.getDiskControllersOfType(DiskControllerType.SCSI).iterator().next(), disk.getDiskController());
      assertEquals("disk1.vmdk", disk.getImages().get(0).getName());
      assertEquals(NetworkAdapterType.VMXNET3, hardware.getNetworkAdapters().iterator().next().getType());

      // A Weight may hold a shares level in place of a share count.
      String high = OVF.replace("<rasd:VirtualQuantity>2</rasd:VirtualQuantity>",
            "<rasd:VirtualQuantity>2</rasd:VirtualQuantity><rasd:Weight>high</rasd:Weight>");
      // The Weight "high" becomes SharesLevel.HIGH on the CPU allocation.
      assertEquals(SharesLevel.HIGH, convert(parseOk(high), null).getHardware().getCpu().getAllocation().getSharesLevel());
   }

   @Test
   void badPlacementsAndSubtypesAreErrors() throws Exception {
      // The file still parses cleanly; slot 42 is rejected only during conversion, as a range
      // error.
      String xml = OVF.replace("<rasd:AddressOnParent>0</rasd:AddressOnParent>", "<rasd:AddressOnParent>42</rasd:AddressOnParent>");
      HardwareConverterResult result = convert(parseOk(xml), null);
      assertEquals(List.of(OvfMessage.ELEMENT_VALUE_OUTSIDE_RANGE), keys(result.getErrors()));

      String usb = "<Item><rasd:ElementName>USB</rasd:ElementName><rasd:InstanceID>9</rasd:InstanceID>"
            + "<rasd:ResourceSubType>vmware.usb.bogus</rasd:ResourceSubType><rasd:ResourceType>23</rasd:ResourceType></Item>";
      OvfIssue badUsb = convert(parseOk(withItem(OVF, usb)), null).getErrors().iterator().next();
      assertEquals(OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN, badUsb.getOvfMessage());
      // The message lists the accepted subtypes, which include vmware.usb.xhci.
      assertTrue(badUsb.getLocalizedMessage().contains("vmware.usb.xhci"), badUsb.getLocalizedMessage());

      // A caller's configuration that reserves slot 7: a disk with that slot and no Parent is refused.
      HardwareConfiguration reserving = new LenientHardwareConfiguration() {
         @Override
         public Collection<Integer> getValidSlots(DiskControllerType type) {
            // Copying into a new list leaves the lenient configuration's own collection unchanged.
            Collection<Integer> slots = new ArrayList<>(super.getValidSlots(type));
            // Through the Collection type this is remove(Object), so it drops the value 7, not the
            // element at index 7.
            slots.remove(7);
            return slots;
         }
      };
      // Moves the disk to slot 7 and drops its Parent.
      EnvelopeElement envelope = parseOk(xml.replace(">42<", ">7<").replace("<rasd:Parent>3</rasd:Parent>", ""));
      // Passes the reserving configuration in through a fixed provider, and keeps the lenient
      // version provider so vmx-13 is still accepted.
      HardwareConverterResult reserved = HardwareConverter.parseHardwareSection(new HardwareConverterInput(system(envelope), null),
            new DefaultHardwareConverterContext(envelope, new FixedHardwareConfigurationProvider(reserving),
                  LenientHardwareVersionProvider.getInstance()));
      assertEquals(List.of(OvfMessage.ELEMENT_VALUE_ILLEGAL), keys(reserved.getErrors()));
   }

   @Test
   void createsAHardwareSectionFromTheModel() throws Exception {
      EnvelopeElement envelope = parseOk(OVF);
      // Starts from the envelope's file references so that the creator can find the existing disk
      // files.
      RecordingContext context = new RecordingContext(envelope);
      Hardware hardware = convert(envelope, null).getHardware();
      HardwareSectionCreatorResult result;
      // Section creation needs the OVF 1 context, which the finally block clears afterwards.
      Ovf.Ovf1.getInstance().setupContext();
      try {
         result = HardwareSectionCreator.createHardwareSection(new HardwareSectionCreatorInput(hardware, "sample-vm"), context);
      } finally {
         Ovf.clearContext();
      }
      assertTrue(result.getErrors().isEmpty(), OvfTestSupport.messages(result.getErrors()));
      // The one network is recorded once, because addNetworkElementIfNotExists skips duplicates.
      assertEquals(List.of("VM Network"), context.networks);
      assertEquals(1, context.getDiskElements().size());
      assertEquals(5, result.getSection().getItems().size());
      // Wrapping the created section in a new input reads its items back; exactly 2 have resource
      // type 17 or 6.
      assertEquals(2, new HardwareConverterInput(system(envelope), result.getSection(), null).getItemElements().stream()
            .filter(item -> item.getResourceType() == 17 || item.getResourceType() == 6).count());
   }

   @Test
   void selectsTheNewestSupportedHardwareSection() throws Exception {
      // A second, older section declares only a System with vmx-07.
      String second = "<VirtualHardwareSection><Info>Older</Info><System><vssd:ElementName>Virtual Hardware Family</vssd:ElementName>"
            + "<vssd:InstanceID>0</vssd:InstanceID><vssd:VirtualSystemType>vmx-07</vssd:VirtualSystemType></System></VirtualHardwareSection>";
      VirtualSystemElement vs = system(parseOk(OVF.replace("</VirtualSystem>", second + "</VirtualSystem>")));
      // With vmx-13 and vmx-07 both present, vmx-13 is the preferred version.
      assertEquals(HardwareVersion.getByName("vmx-13"),
            HardwareSectionSelector.getPreferredHardwareVersion(vs, LenientHardwareVersionProvider.getInstance()));

      VirtualSystemElement unknown = system(parseOk(OVF.replace(">vmx-13<", ">vmx-99<")));
      // When no section has a supported version, the exception carries the versions it found, here
      // only "vmx-99".
      NoSupportedVersionsException e = assertThrows(NoSupportedVersionsException.class,
            () -> HardwareSectionSelector.getPreferredHardwareSection(unknown, LenientHardwareVersionProvider.getInstance()));
      assertEquals(List.of("vmx-99"), new ArrayList<>(e.getVersions()));
   }

   @Test
   void buildsAModelWithNestedBuilders() {
      HardwareBuilder builder = new HardwareBuilder();
      builder.setHardwareVersion(HardwareVersion.getByName("vmx-13"));
      // Each begin call returns a child builder that is committed with finishAndAdd.
      DiskControllerBuilder controller = builder.beginDiskController();
      controller.setType(DiskControllerType.SCSI);
      controller.setBusNumber(0);
      // The reference returned here is how the disk names its controller before the model exists.
      DiskControllerReference reference = controller.finishAndAdd();
      DiskBuilder disk = builder.beginDisk();
      disk.setDiskControllerReference(reference);
      disk.setUnitNumber(1);
      disk.setCapacity(2048);
      ImageBuilder image = disk.beginImage();
      image.setName("disk.vmdk");
      image.finishAndAdd();
      disk.finishAndAdd();
      builder.build();

      Hardware hardware = builder.getResult();
      Disk built = hardware.getDisks().iterator().next();
      // After build the disk points at the very controller entity behind the reference.
      assertSame(reference.getEntity(), built.getDiskController());
      assertEquals(1, built.getUnitNumber());
      // An image whose size was never set reports -1.
      assertEquals(-1, built.getImages().get(0).getSize());
      assertTrue(hardware.toString().startsWith("Hardware{0}["));
      // Calling build a second time throws IllegalStateException.
      assertThrows(IllegalStateException.class, builder::build);
   }

   /** The context a caller of HardwareSectionCreator hands in: it collects what the section refers to. */
   private static final class RecordingContext implements HardwareSectionCreatorContext {
      /**
       * Seeded by the constructor; files the creator adds are appended to it.
       */
      private final Collection<EnvelopeElement.References.FileElement> files = new ArrayList<>();
      private final Collection<DiskSectionElement.DiskElement> disks = new ArrayList<>();
      /**
       * A List keeps insertion order, so the test can compare it with List.of.
       */
      private final List<String> networks = new ArrayList<>();

      RecordingContext(EnvelopeElement envelope) {
         files.addAll(envelope.getReferences().getFiles());
      }

      @Override
      public Collection<EnvelopeElement.References.FileElement> getFileElements() {
         return files;
      }

      @Override
      public void addFileElement(EnvelopeElement.References.FileElement fileElement) {
         files.add(fileElement);
      }

      @Override
      public Collection<DiskSectionElement.DiskElement> getDiskElements() {
         return disks;
      }

      @Override
      public void addDiskElement(DiskSectionElement.DiskElement diskElement) {
         disks.add(diskElement);
      }

      @Override
      public void addNetworkElementIfNotExists(String networkName) {
         if (!networks.contains(networkName)) {
            networks.add(networkName);
         }
      }

      @Override
      public String addStorageGroupSectionIfNotExists(String storageGroupName) {
         // Returns the name unchanged and creates no section.
         return storageGroupName;
      }

      /**
       * Storage sections, instance ids and NVRAM file ids are not recorded, because the test
       * checks only files, disks and networks.
       */
      @Override
      public void addStorageSection(String diskStorage) {
      }

      @Override
      public void recordInstanceId(HardwareBase ostObject, int itemInstanceId) {
      }

      @Override
      public void recordVsOvfIdToNvramFileId(String vsId, String nvramFileIdStr) {
      }
   }
}
