/*
 * Test helpers that build OVF descriptors as strings and parse them with the combined OVF 1.1, OVF
 * 2.0 and VMware section handlers. They reduce the resulting issues to message text or message
 * keys for assertions. parse uses a parser from a default factory unless a parser is passed in.
 * parseOk turns any error into an AssertionError carrying the joined messages.
 */
package com.vmware.ovf;

import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.handler.ovf11.Ovf11Handler;
import com.vmware.ovf.handler.ovf20.Ovf20Handler;
import com.vmware.ovf.handler.vmw.VmwHandler;
import com.vmware.ovf.ost.EnvelopeElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Parses descriptors the way the library's callers do: the handler lists of all three parts.
 */
public final class OvfTestSupport {
   public static final String OVF1 = "http://schemas.dmtf.org/ovf/envelope/1";
   public static final String OVF2 = "http://schemas.dmtf.org/ovf/envelope/2";

   /** The smallest hardware section a virtual system needs. */
   public static final String HARDWARE = "<VirtualHardwareSection><Info>Virtual hardware</Info></VirtualHardwareSection>";

   private OvfTestSupport() {
   }

   /**
    * Returns a fresh mutable list on every call, in the order OVF 1.1, OVF 2.0, VMware.
    */
   public static List<OvfSectionHandler> handlers() {
      List<OvfSectionHandler> handlers = new ArrayList<>(Ovf11Handler.getHandlers());
      handlers.addAll(Ovf20Handler.getHandlers());
      handlers.addAll(VmwHandler.getHandlers());
      return handlers;
   }

   public static OvfResult<EnvelopeElement> parse(OvfParser parser, String xml) {
      return parser.parse(stream(xml), handlers());
   }

   public static OvfResult<EnvelopeElement> parse(String xml) {
      return parse(OvfParserFactory.newInstance().newOvfParser(), xml);
   }

   /** Parses and requires no errors, returning the tree. */
   public static EnvelopeElement parseOk(String xml) {
      OvfResult<EnvelopeElement> result = parse(xml);
      if (result.hasErrors()) {
         throw new AssertionError(messages(result.getErrors()));
      }
      return result.getResult();
   }

   public static InputStream stream(String xml) {
      return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
   }

   public static String resource(String name) {
      // The leading slash makes the name absolute, so it is resolved from the class-path root
      // rather than from this class's package. The whole resource is read as UTF-8.
      try (InputStream in = OvfTestSupport.class.getResourceAsStream("/" + name)) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   /** An OVF 1 envelope around the given body. */
   public static String envelope1(String body) {
      // OVF1 is bound both as the default namespace and to the ovf prefix, so unprefixed elements
      // and ovf: attributes share one namespace. The rasd, vssd and vmw prefixes are declared for
      // bodies that use them.
      return "<Envelope xmlns=\"" + OVF1 + "\" xmlns:ovf=\"" + OVF1 + "\""
            + " xmlns:rasd=\"http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData\""
            + " xmlns:vssd=\"http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData\""
            + " xmlns:vmw=\"http://www.vmware.com/schema/ovf\">" + body + "</Envelope>";
   }

   /** An OVF 1 envelope with one virtual system holding the given sections. */
   public static String system1(String envelopeSections, String systemSections) {
      // Puts an empty References element and the envelope sections ahead of a single VirtualSystem
      // with id vm and an Info, followed by the system sections.
      return envelope1("<References/>" + envelopeSections + "<VirtualSystem ovf:id=\"vm\"><Info>A VM</Info>"
            + systemSections + "</VirtualSystem>");
   }

   public static String messages(Collection<OvfIssue> issues) {
      return issues.stream().map(OvfIssue::getLocalizedMessage).collect(Collectors.joining("\n"));
   }

   /**
    * Keys keep the order of the issues, so tests can compare them with List.of.
    */
   public static List<OvfMessage> keys(Collection<OvfIssue> issues) {
      return issues.stream().map(OvfIssue::getOvfMessage).collect(Collectors.toList());
   }
}
