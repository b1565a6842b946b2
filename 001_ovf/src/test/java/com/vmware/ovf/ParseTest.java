/*
 * End-to-end tests of the parser and generator through the public factory. They check how factory
 * properties reach each new parser, and how unknown sections and handler errors become errors or
 * warnings under the lax settings. They check typed access to OVF 1 and OVF 2 sections from the
 * sample resources, and round trips from tree back to XML in string, stream and Result form. They
 * also cover standalone Strings catalogs, message bundles that replace Info texts with
 * translations, and parsing and writing a single section as a fragment.
 */
package com.vmware.ovf;

import static com.vmware.ovf.OvfTestSupport.HARDWARE;
import static com.vmware.ovf.OvfTestSupport.keys;
import static com.vmware.ovf.OvfTestSupport.parse;
import static com.vmware.ovf.OvfTestSupport.parseOk;
import static com.vmware.ovf.OvfTestSupport.resource;
import static com.vmware.ovf.OvfTestSupport.system1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ovf.handler.ovf11.DiskSectionElement;
import com.vmware.ovf.handler.ovf11.ProductSectionElement;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.handler.ovf20.EnvironmentFilesSectionElement;
import com.vmware.ovf.handler.ovf20.PlacementGroupSectionElement;
import com.vmware.ovf.handler.ovf20.PlacementSectionElement;
import com.vmware.ovf.handler.ovf20.ScaleOutSectionElement;
import com.vmware.ovf.handler.ovf20.SharedDiskSectionElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.StringsElement;
import com.vmware.ovf.ost.UnhandledSectionElement;
import com.vmware.ovf.ost.VirtualSystemCollectionElement;
import com.vmware.ovf.ost.VirtualSystemElement;
import com.vmware.ovf.stream.OvfStreamWriter;
import com.vmware.ovf.stream.OvfStreamWriterFactory;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

class ParseTest {

   /**
    * A section in the vmw namespace that no handler knows, flagged required; tests switch the flag
    * by replacing true with false.
    */
   private static final String UNKNOWN_REQUIRED = "<vmw:CustomSection ovf:required=\"true\"><Info>custom</Info></vmw:CustomSection>";

   @Test
   void factoryHandsEachParserACopyOfItsProperties() {
      OvfParserFactory factory = OvfParserFactory.newInstance();
      // By default the parser is strict, and DISK_FORMATS reports unsupported until a value is set
      // for it.
      assertEquals(Boolean.FALSE, factory.getProperty(OvfParserFactory.IS_PARSER_LAX));
      assertFalse(factory.isPropertySupported(OvfParserFactory.DISK_FORMATS));
      // Unknown names and values of the wrong type are rejected at once; PRETTY_PRINT takes a
      // Boolean, not a string.
      assertThrows(IllegalArgumentException.class, () -> factory.setProperty("no.such.property", true));
      assertThrows(IllegalArgumentException.class, () -> factory.setProperty(OvfParserFactory.PRETTY_PRINT, "yes"));

      // This parser is made before the property changes and keeps the settings it was given. It
      // therefore still rejects the unknown required section, while a parser made afterwards
      // accepts it.
      OvfParser before = factory.newOvfParser();
      factory.setProperty(OvfParserFactory.IS_UNHANDLED_SECTION_LAX, true);
      String xml = system1("", UNKNOWN_REQUIRED + HARDWARE);
      assertTrue(OvfTestSupport.parse(before, xml).hasErrors());
      assertFalse(OvfTestSupport.parse(factory.newOvfParser(), xml).hasErrors());
   }

   @Test
   void allowedValueSetsAreCheckedOnceSet() {
      String xml = resource("ovf1.ovf");
      OvfParserFactory factory = OvfParserFactory.newInstance();
      // Setting an allowed set turns the check on. The sample's disk format is not flat, so the
      // first error is an illegal attribute value.
      factory.setProperty(OvfParserFactory.DISK_FORMATS, Set.of("flat"));
      assertTrue(factory.isPropertySupported(OvfParserFactory.DISK_FORMATS));
      OvfResult<EnvelopeElement> result = OvfTestSupport.parse(factory.newOvfParser(), xml);
      assertEquals(OvfMessage.ATTRIBUTE_VALUE_ILLEGAL, result.getErrors().iterator().next().getOvfMessage());
   }

   @Test
   void parsesOvf1IntoTypedSections() {
      EnvelopeElement envelope = parseOk(resource("ovf1.ovf"));
      DiskSectionElement disks = envelope.findSection(DiskSectionElement.class);
      // 1073741824 bytes is 2^30, one GiB.
      assertEquals(1073741824L, disks.getDisk("vmdisk1").getCapacityInBytes());
      VirtualSystemElement vs = (VirtualSystemElement) envelope.getContent();
      assertNotNull(vs.findSection(VirtualHardwareSectionElement.class));
      assertEquals("sample", vs.findSection(ProductSectionElement.class).getProperties().iterator().next().getDefaultValue());
   }

   @Test
   void unknownSectionsAreReportedByWhetherTheyAreRequired() {
      OvfResult<EnvelopeElement> required = parse(system1("", UNKNOWN_REQUIRED + HARDWARE));
      assertEquals(List.of(OvfMessage.SECTION_UNKNOWN_REQUIRED), keys(required.getErrors()));

      // Only the required attribute contains true, so this makes the same section optional, and
      // the error becomes a warning.
      OvfResult<EnvelopeElement> optional = parse(system1("", UNKNOWN_REQUIRED.replace("true", "false") + HARDWARE));
      assertFalse(optional.hasErrors());
      assertEquals(List.of(OvfMessage.SECTION_UNKNOWN_NONREQUIRED), keys(optional.getWarnings()));
   }

   @Test
   void laxParserReportsHandlerErrorsAsWarnings() {
      // A virtual system with no sections lacks the hardware section it needs, which strict
      // parsing reports as an error.
      String xml = system1("", "");
      assertEquals(List.of(OvfMessage.SECTION_ONE_OR_MORE), keys(parse(xml).getErrors()));

      OvfParserFactory factory = OvfParserFactory.newInstance();
      factory.setProperty(OvfParserFactory.IS_PARSER_LAX, true);
      // Lax parsing moves the same message to the warnings and still returns a tree.
      OvfResult<EnvelopeElement> lax = OvfTestSupport.parse(factory.newOvfParser(), xml);
      assertFalse(lax.hasErrors());
      assertEquals(List.of(OvfMessage.SECTION_ONE_OR_MORE), keys(lax.getWarnings()));
      assertNotNull(lax.getResult());
   }

   @Test
   void malformedAndForeignDocumentsAreErrors() {
      // Only the first error is checked. Empty input fails XML parsing, an Envelope in a foreign
      // namespace lacks the required OVF root, and the old VMware envelope namespace is refused by
      // name.
      assertEquals(OvfMessage.PARSE_ERROR, parse("").getErrors().iterator().next().getOvfMessage());
      assertEquals(OvfMessage.ELEMENT_REQUIRED, parse("<Envelope xmlns=\"urn:other\"/>").getErrors().iterator().next().getOvfMessage());
      assertEquals(OvfMessage.NAMESPACE_09_NOT_SUPPORTED,
            parse("<Envelope xmlns=\"http://www.vmware.com/schema/ovf/1/envelope\"/>").getErrors().iterator().next().getOvfMessage());
   }

   @Test
   void parsesOvf2Sections() {
      EnvelopeElement envelope = parseOk(resource("ovf2.ovf"));
      assertNotNull(envelope.findSection(SharedDiskSectionElement.class));
      assertEquals("availability", envelope.findSection(PlacementGroupSectionElement.class).getPolicy());
      VirtualSystemCollectionElement app = (VirtualSystemCollectionElement) envelope.getContent();
      // The first instance count of the scale-out section allows at most 4 instances.
      assertEquals(4, app.findSection(ScaleOutSectionElement.class).getInstanceCounts().values().iterator().next().getMaximum());
      VirtualSystemElement vs = (VirtualSystemElement) app.getChild("web-vm");
      assertEquals("web", vs.findSection(PlacementSectionElement.class).getGroup());
      assertNotNull(vs.findSection(EnvironmentFilesSectionElement.class));
   }

   @Test
   void placementNamingAnUnknownGroupIsAnError() {
      // The placement now names group db, which no placement group in the descriptor declares.
      OvfResult<EnvelopeElement> result = parse(resource("ovf2.ovf").replace("ovf:group=\"web\"", "ovf:group=\"db\""));
      assertEquals(List.of(OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN), keys(result.getErrors()));
   }

   @Test
   void generatesStringStreamAndResult() throws Exception {
      OvfParser parser = OvfParserFactory.newInstance().newOvfParser();
      EnvelopeElement envelope = parseOk(resource("ovf1.ovf"));
      String xml = parser.generate(envelope, OvfTestSupport.handlers()).getResult();
      // The generated text keeps the disk capacity and parses again without errors, so the round
      // trip holds.
      assertTrue(xml.contains("ovf:capacity=\"1073741824\""));
      assertFalse(parse(xml).hasErrors());

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertFalse(parser.generate(envelope, OvfTestSupport.handlers(), out).hasErrors());
      // Generating to a stream yields the same text as the string form, encoded as UTF-8.
      assertEquals(xml, out.toString(StandardCharsets.UTF_8));

      OvfParserFactory factory = OvfParserFactory.newInstance();
      factory.setProperty(OvfParserFactory.PRETTY_PRINT, false);
      StringWriter writer = new StringWriter();
      assertFalse(factory.newOvfParser().generate(envelope, OvfTestSupport.handlers(), new StreamResult(writer)).hasErrors());
      // With pretty printing off, no line break followed by a two-space indent appears before an
      // element.
      assertFalse(writer.toString().contains("\n  <"));
   }

   @Test
   void generatesTreesParsedWithoutOptionalChildren() {
      OvfParser parser = OvfParserFactory.newInstance().newOvfParser();
      // Removes the virtual system's Info and the vssd ElementName, leaving a tree without these
      // optional children.
      EnvelopeElement vm = parse(resource("ovf1.ovf").replace("<Info>A virtual machine</Info>", "")
            .replace("<vssd:ElementName>Virtual Hardware Family</vssd:ElementName>", "")).getResult();
      assertNull(vm.getContent().getLocalizedInfo());
      String xml = parser.generate(vm, OvfTestSupport.handlers()).getResult();
      // Generation still writes the vssd InstanceID of 0.
      assertTrue(xml.contains("<vssd:InstanceID>0</vssd:InstanceID>"), xml);
      EnvelopeElement app = parse(resource("ovf2.ovf").replace("<Info>An application</Info>", "")).getResult();
      assertFalse(parser.generate(app, OvfTestSupport.handlers()).hasErrors());
   }

   @Test
   void strictGeneratorStopsAtHandlerErrors() {
      OvfParserFactory factory = OvfParserFactory.newInstance();
      factory.setProperty(OvfParserFactory.IS_PARSER_LAX, true);
      // Lax parsing keeps the tree of a system without hardware, carrying the SECTION_ONE_OR_MORE
      // issue.
      EnvelopeElement envelope = OvfTestSupport.parse(factory.newOvfParser(), system1("", "")).getResult();

      // With the parser lax and the generator flag left unset, generation writes the system
      // despite the missing section.
      OvfResult<String> lax = factory.newOvfParser().generate(envelope, OvfTestSupport.handlers());
      assertFalse(lax.hasErrors());
      assertTrue(lax.getResult().contains("VirtualSystem"));

      // Making the generator strict reports the same handler error during generation.
      factory.setProperty(OvfParserFactory.IS_GENERATOR_LAX, false);
      OvfResult<String> strict = factory.newOvfParser().generate(envelope, OvfTestSupport.handlers());
      assertEquals(List.of(OvfMessage.SECTION_ONE_OR_MORE), keys(strict.getErrors()));
   }

   @Test
   void parsesStringsCatalogsOfBothVersions() {
      for (String ns : new String[] { OvfTestSupport.OVF1, OvfTestSupport.OVF2 }) {
         OvfParser parser = OvfParserFactory.newInstance().newOvfParser();
         if (ns.equals(OvfTestSupport.OVF1)) {
            // A parser that has read an OVF 2 envelope first still reads OVF 1 strings.
            OvfTestSupport.parse(parser, resource("ovf2.ovf"));
         }
         // Both namespaces read a standalone Strings document, whose xml:lang is then matched by
         // matchLocale.
         OvfResult<StringsElement> result = parser.parseStrings(OvfTestSupport.stream(
               "<Strings xmlns=\"" + ns + "\" xml:lang=\"de-DE\"><Msg msgid=\"info\">Eine VM</Msg></Strings>"));
         assertFalse(result.hasErrors(), OvfTestSupport.messages(result.getErrors()));
         assertTrue(result.getResult().matchLocale("de-DE"));
      }
   }

   @Test
   void messageBundleLocalizesTexts() {
      // The envelope references the German catalog as file de-strings and marks its Info with
      // msgid info, which the catalog's Msg translates.
      String xml = OvfTestSupport.envelope1("<References><File ovf:href=\"de.msg\" ovf:id=\"de-strings\"/></References>"
            + "<VirtualSystem ovf:id=\"vm\"><Info ovf:msgid=\"info\">A VM</Info>" + HARDWARE + "</VirtualSystem>"
            + "<Strings xml:lang=\"de-DE\" ovf:fileRef=\"de-strings\"/>");
      EnvelopeElement envelope = parseOk(xml);
      MsgBundleFactory bundles = MsgBundleFactory.newInstance();
      // The first strings file found for de-DE carries the file id from References and matches the
      // requested locale.
      MsgBundleFactory.StringsFile file = bundles.getStringsFiles(envelope, "de-DE").get(0);
      assertEquals("de-strings", file.getFileId());
      assertTrue(file.matchLocale());

      OvfParser parser = OvfParserFactory.newInstance().newOvfParser();
      byte[] german = ("<Strings xmlns=\"" + OvfTestSupport.OVF1 + "\" xml:lang=\"de-DE\"><Msg msgid=\"info\">Eine VM</Msg></Strings>")
            .getBytes(StandardCharsets.UTF_8);
      // The catalog bytes are supplied keyed by file id, as the References entry names them.
      OvfResult<MsgBundle> bundle = bundles.createMessageBundle(parser, envelope, Map.of("de-strings", german), "de-DE");
      // A parser given the bundle returns the translated text from getLocalizedInfo instead of the
      // Info text A VM.
      parser.setMessageBundle(bundle.getResult());
      EnvelopeElement localized = OvfTestSupport.parse(parser, xml).getResult();
      assertEquals("Eine VM", localized.getContent().getLocalizedInfo());
   }

   @Test
   void parsesAndGeneratesFragments() throws Exception {
      OvfParser parser = OvfParserFactory.newInstance().newOvfParser();
      // Parses one AnnotationSection on its own, with the OVF 2 namespace given for it.
      OvfResult<UnhandledSectionElement> fragment = parser.parseFragment(new StreamSource(OvfTestSupport.stream(
            "<AnnotationSection xmlns=\"" + OvfTestSupport.OVF2 + "\" required=\"false\"><Info>Notes</Info>"
                  + "<Annotation>Hello</Annotation></AnnotationSection>")), OvfTestSupport.OVF2);
      assertFalse(fragment.hasErrors(), OvfTestSupport.messages(fragment.getErrors()));
      String xml = parser.generateFragment(fragment.getResult(), OvfTestSupport.OVF2).getResult();
      assertTrue(xml.contains("<Annotation>Hello</Annotation>"), xml);
      // Attributes without a namespace move into the fragment's OVF namespace.
      assertFalse(xml.contains(OvfTestSupport.OVF1), xml);

      // A root in the default namespace needs no prefix bound beforehand.
      StringWriter out = new StringWriter();
      OvfStreamWriter writer = OvfStreamWriterFactory.createOvfStreamWriter(out, false);
      writer.writeElement(fragment.getResult(), Map.of(), OvfTestSupport.OVF2);
      // Flushes before reading the StringWriter so all buffered output is in it.
      writer.flush();
      assertTrue(out.toString().startsWith("<AnnotationSection xmlns=\"" + OvfTestSupport.OVF2 + "\""), out.toString());
   }
}
