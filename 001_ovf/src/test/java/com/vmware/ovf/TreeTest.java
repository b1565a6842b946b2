/*
 * Exercises the envelope tree API. The first test iterates content nodes as path and element
 * pairs, queries and counts virtual systems, deep-copies the tree, filters it down to one section
 * kind and merges sections back from the copy. The second test builds an envelope with section and
 * system builders inside an OVF 1 context, generates XML from it and parses that XML again.
 * Together they show that a tree built in code and one read from XML can both be generated and
 * read back.
 */
package com.vmware.ovf;

import static com.vmware.ovf.OvfTestSupport.parseOk;
import static com.vmware.ovf.OvfTestSupport.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ovf.handler.ovf11.AnnotationSectionElement;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.handler.ovf20.PlacementSectionElement;
import com.vmware.ovf.ost.ContentElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.VirtualSystemElement;
import com.vmware.ovf.util.OvfContentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class TreeTest {

   @Test
   void walksCopiesFiltersAndMergesTheTree() {
      // The id is changed to contain '/' and '%' so that the path escaping below is exercised.
      EnvelopeElement envelope = parseOk(resource("ovf2.ovf").replace("\"web-vm\"", "\"web/vm%1\""));
      List<String> paths = new ArrayList<>();
      // Iteration yields the collection first and then its child, each keyed by its path.
      for (Pair<String, ContentElement> content : envelope) {
         paths.add(content.getKey());
      }
      // In path segments '/' becomes %2F and '%' becomes %25, so "web/vm%1" stays a single
      // segment.
      assertEquals(List.of("/app", "/app/web%2Fvm%251"), paths);
      assertTrue(OvfContentUtil.isVapp(envelope.getContent()));
      assertEquals(1, EnvelopeUtils.getVirtualSystemElements(envelope).size());
      assertTrue(EnvelopeUtils.hasVirtualSystem(envelope));
      assertTrue(envelope.query(node -> node.findSection(PlacementSectionElement.class) != null));

      // The copy has its own content objects, so later changes to one tree leave the other alone.
      EnvelopeElement copy = envelope.copy();
      assertNotSame(envelope.getContent(), copy.getContent());
      // The filtered tree keeps only the hardware section, while the original's system still has
      // its 3 sections.
      EnvelopeElement onlyHardware = envelope.filterSections(Set.of(Ovf.Ovf2.VIRTUAL_HARDWARE_SECTION));
      VirtualSystemElement vs = EnvelopeUtils.getVirtualSystemElements(onlyHardware).iterator().next();
      assertEquals(1, vs.getSections().size());
      assertEquals(3, EnvelopeUtils.getVirtualSystemElements(envelope).iterator().next().getSections().size());

      // Merging copies sections from the copy into the filtered tree, giving 4 where the original
      // has 3.
      onlyHardware.mergeSections(copy);
      assertEquals(4, EnvelopeUtils.getVirtualSystemElements(onlyHardware).iterator().next().getSections().size());
   }

   @Test
   void buildsATreeInCodeAndGeneratesIt() throws Exception {
      EnvelopeElement envelope;
      // Builders run only between setupContext and clearContext; the finally block clears the
      // context even if a build throws.
      Ovf.Ovf1.getInstance().setupContext();
      try {
         VirtualHardwareSectionElement.Builder hardware = VirtualHardwareSectionElement.createBuilder();
         hardware.info("Virtual hardware");
         AnnotationSectionElement.Builder annotation = AnnotationSectionElement.newBuilder();
         annotation.info("A note");
         annotation.annotation("Built in code");
         VirtualSystemElement.Builder vs = VirtualSystemElement.newBuilder();
         vs.id("built");
         vs.info("A virtual system");
         vs.section(hardware.build());
         vs.section(annotation.build());
         EnvelopeElement.Builder builder = EnvelopeElement.createBuilder();
         // An empty references element is built explicitly because the envelope builder is given
         // one.
         builder.references(EnvelopeElement.References.createBuilder().build());
         builder.content(vs.build());
         envelope = builder.build();
      } finally {
         Ovf.clearContext();
      }
      // Generation runs after the context is cleared and reports problems through the result
      // rather than by throwing.
      OvfResult<String> xml = OvfParserFactory.newInstance().newOvfParser().generate(envelope, OvfTestSupport.handlers());
      assertFalse(xml.hasErrors(), OvfTestSupport.messages(xml.getErrors()));
      // Parsing the generated XML again proves the built annotation survives the round trip.
      EnvelopeElement parsed = parseOk(xml.getResult());
      assertEquals("Built in code",
            parsed.getContent().findSection(AnnotationSectionElement.class).getAnnotation().getTagValue());
   }
}
