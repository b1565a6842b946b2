/*
 * Parses one shared sections.ovf resource and checks values read from each OVF 1 section and each
 * extension section at envelope, collection and virtual system level. Rule tests edit that
 * resource with String.replace to break one rule, then compare the resulting error keys, or the
 * full "line:column:ERROR: text" messages, with the expected ones. The last test narrows the
 * allowed boot device types and IP protocols on a parser factory and checks that values outside
 * those sets are reported. Because replace changes every match, each "from" string is picked so
 * the edit lands where the test intends.
 */
package com.vmware.ovf;

import static com.vmware.ovf.OvfTestSupport.keys;
import static com.vmware.ovf.OvfTestSupport.parse;
import static com.vmware.ovf.OvfTestSupport.parseOk;
import static com.vmware.ovf.OvfTestSupport.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ovf.handler.ovf11.AnnotationSectionElement;
import com.vmware.ovf.handler.ovf11.DeploymentOptionSectionElement;
import com.vmware.ovf.handler.ovf11.DiskSectionElement;
import com.vmware.ovf.handler.ovf11.EulaSectionElement;
import com.vmware.ovf.handler.ovf11.InstallSectionElement;
import com.vmware.ovf.handler.ovf11.NetworkSectionElement;
import com.vmware.ovf.handler.ovf11.OperatingSystemSectionElement;
import com.vmware.ovf.handler.ovf11.ResourceAllocationSectionElement;
import com.vmware.ovf.handler.ovf11.StartupSectionElement;
import com.vmware.ovf.handler.vmw.BootOrderSectionElement;
import com.vmware.ovf.handler.vmw.CpuCompatibilitySectionElement;
import com.vmware.ovf.handler.vmw.IpAssignmentSectionElement;
import com.vmware.ovf.handler.vmw.StorageGroupSectionElement;
import com.vmware.ovf.handler.vmw.StorageSectionElement;
import com.vmware.ovf.handler.vmw.TagBasedPlacementGroupSectionElement;
import com.vmware.ovf.handler.vmw.TagBasedPlacementSectionElement;
import com.vmware.ovf.handler.vmw.VServiceDependencySectionElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.VirtualSystemCollectionElement;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SectionsTest {

   /**
    * Read once and never changed; each test builds its own variant from it.
    */
   private static final String OVF = resource("sections.ovf");

   private static List<OvfMessage> errors(String from, String to) {
      // Returns error keys only, in reported order, so one broken rule must give a one-element
      // list.
      return keys(parse(OVF.replace(from, to)).getErrors());
   }

   private static String texts(String from, String to) {
      // Returns the formatted messages joined by newlines, location included, so these asserts
      // also pin where each error is reported.
      return OvfTestSupport.messages(parse(OVF.replace(from, to)).getErrors());
   }

   @Test
   void readsTheOtherOvf1Sections() {
      EnvelopeElement envelope = parseOk(OVF);
      assertEquals("small", envelope.findSection(DeploymentOptionSectionElement.class).getDefaultConfigurationId());
      assertEquals("VM Network", envelope.findSection(NetworkSectionElement.class).getNetworks().iterator().next().getName());
      assertEquals("base", envelope.findSection(DiskSectionElement.class).getDisk("delta").getParentRef());
      // The content here is a collection, not a single system, so the cast is needed to reach
      // child "vm".
      VirtualSystemCollectionElement app = (VirtualSystemCollectionElement) envelope.getContent();
      assertEquals(30, app.findSection(StartupSectionElement.class).getItems().iterator().next().getStartDelay());
      assertEquals(1, app.findSection(ResourceAllocationSectionElement.class).getItems().size());
      NodeElement vm = app.getChild("vm");
      assertEquals("Hello", vm.findSection(AnnotationSectionElement.class).getAnnotation().getTagValue());
      assertEquals("Use it well", vm.findSection(EulaSectionElement.class).getLicense().getTagValue());
      assertEquals(300, vm.findSection(InstallSectionElement.class).getInitialBootStopDelay());
      assertEquals(101, vm.findSection(OperatingSystemSectionElement.class).getOsType());
   }

   @Test
   void readsTheExtensionSections() {
      EnvelopeElement envelope = parseOk(OVF);
      // Only presence is checked for sections that expose no simple value in this test.
      assertTrue(envelope.findSection(IpAssignmentSectionElement.class) != null);
      assertEquals("Gold", envelope.findSection(StorageGroupSectionElement.class).getName());
      assertEquals("rack", envelope.findSection(TagBasedPlacementGroupSectionElement.class).getId());
      NodeElement vm = ((VirtualSystemCollectionElement) envelope.getContent()).getChild("vm");
      assertTrue(vm.findSection(CpuCompatibilitySectionElement.class) != null);
      assertTrue(vm.findSection(BootOrderSectionElement.class) != null);
      assertEquals("gold", vm.findSection(StorageSectionElement.class).getGroup());
      assertEquals("rack", vm.findSection(TagBasedPlacementSectionElement.class).getGroup());
      assertEquals("vc", vm.findSection(VServiceDependencySectionElement.class).getId());
   }

   @Test
   void sectionRulesAreChecked() {
      // The delta disk has capacity 2 × 2^30 = 2,147,483,648 bytes, and a populated size of
      // 9,999,999,999,999 is well above it.
      assertEquals(List.of(OvfMessage.ATTRIBUTE_VALUE_NOT_LTE), errors("ovf:diskId=\"delta\"", "ovf:diskId=\"delta\" ovf:populatedSize=\"9999999999999\""));
      // Renaming "large" to "small" leaves two configurations with one id.
      assertEquals(List.of(OvfMessage.DUPLICATE_ID), errors("ovf:id=\"large\"", "ovf:id=\"small\""));
      // A startup item's id must name a child of the collection; "other" names none.
      assertEquals(List.of(OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN), errors("<Item ovf:id=\"vm\"", "<Item ovf:id=\"other\""));
      // startAction accepts only a fixed set of values, and "jump" is not among them.
      assertEquals(List.of(OvfMessage.ATTRIBUTE_VALUE_ILLEGAL), errors("ovf:startAction=\"powerOn\"", "ovf:startAction=\"jump\""));
      // The vmw:group reference must match a declared storage group, so "silver" is not found.
      assertEquals(List.of(OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN), errors("vmw:group=\"gold\"", "vmw:group=\"silver\""));
      // The same lookup applies to placement groups: "row" is not declared, only "rack".
      assertEquals(List.of(OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN), errors("vmw:group=\"rack\"", "vmw:group=\"row\""));
      // Inserting a StartupSection inside the virtual system, ahead of its annotation, draws
      // SECTION_VS_NOT_ALLOWED.
      assertEquals(List.of(OvfMessage.SECTION_VS_NOT_ALLOWED), errors("<AnnotationSection>", "<StartupSection><Info>x</Info></StartupSection><AnnotationSection>"));
      // Deleting the name element leaves its parent without a required child.
      assertEquals(List.of(OvfMessage.ELEMENT_REQUIRED), errors("<vmw:Name>vCenter</vmw:Name>", ""));
   }

   @Test
   void issueTextsPutTheirValuesInPlace() {
      String cd = "<rasd:ResourceType>15</rasd:ResourceType>";
      // The message fills in both the value and the bounds: 40 against MinValue 1 and MaxValue 16.
      assertEquals("55:146:VALUE_ILLEGAL: Property value '40' is outside the range 1 to 16.", texts("<AnnotationSection>",
            "<ProductSection><Info>Product</Info><Property ovf:key=\"workers\" ovf:type=\"uint8\" ovf:value=\"40\""
                  + " ovf:qualifiers=\"MinValue(1) MaxValue(16)\"/></ProductSection><AnnotationSection>"));
      // The non-numeric quantity is inserted right after the ResourceType element, inside the same
      // Item.
      assertEquals("75:163:VALUE_ILLEGAL: Element 'VirtualQuantity' must be a number, not 'two'.",
            texts(cd, cd + "<rasd:VirtualQuantity>two</rasd:VirtualQuantity>"));
      // Both disk errors are reported at the delta disk element, so they share the location
      // 14:119.
      assertEquals("14:119:VALUE_ILLEGAL: The parent disk named by attribute 'parentRef' is not defined.",
            texts("ovf:parentRef=\"base\"", "ovf:parentRef=\"none\""));
      assertEquals("14:119:VALUE_ILLEGAL: The capacity differs from that of the parent disk named by attribute 'parentRef'.",
            texts("ovf:capacity=\"2\" ovf:capacityAllocationUnits=\"byte * 2^30\" ovf:diskId=\"delta\"",
                  "ovf:capacity=\"3\" ovf:capacityAllocationUnits=\"byte * 2^30\" ovf:diskId=\"delta\""));
      assertEquals("55:115:SECTION_RESTRICTION: Section 'AnnotationSection' may occur only once.", texts("<AnnotationSection>",
            "<AnnotationSection><Info>More notes</Info><Annotation>Hi</Annotation></AnnotationSection><AnnotationSection>"));
      // The replacement closes the current Item and opens a new one whose StorageGroup element is
      // empty.
      assertEquals("75:154:VALUE_ILLEGAL: Element 'StorageGroup' has no value.", texts(cd, cd + "</Item><Item>"
            + "<rasd:ElementName>Disk</rasd:ElementName><rasd:HostResource>ovf:/disk/base</rasd:HostResource><rasd:InstanceID>2"
            + "</rasd:InstanceID><rasd:ResourceType>17</rasd:ResourceType><vmw:StorageGroup></vmw:StorageGroup>"));
   }

   @Test
   void allowedValueSetsCheckExtensionSections() {
      // A fresh factory keeps the defaults used by the other tests untouched.
      OvfParserFactory factory = OvfParserFactory.newInstance();
      factory.setProperty(OvfParserFactory.BOOT_DEVICE_TYPES, Set.of("disk", "net"));
      factory.setProperty(OvfParserFactory.IP_ASSIGNMENT_PROTOCOLS, Set.of("IPv6"));
      // Allowing only IPv6 rejects the file's IPv4, and allowing only disk and net rejects its
      // cdrom boot entry; the errors appear in document order.
      assertEquals("25:89:VALUE_ILLEGAL: Illegal value 'IPv4' for attribute 'protocols'.\n"
            + "63:67:VALUE_ILLEGAL: Illegal value 'cdrom' for attribute 'type'.", OvfTestSupport.messages(OvfTestSupport.parse(factory.newOvfParser(), OVF).getErrors()));
   }
}
