/*
 * Runs the OVF library on one descriptor. It parses the descriptor with the OVF 1.1, OVF 2.0 and
 * vendor section handlers and prints the parse errors and warnings. It then converts and prints
 * the hardware of each virtual system, and generates OVF text back from the parsed tree with the
 * same handlers. A descriptor that yields no envelope ends the run with exit status 1, after its
 * issues are printed.
 */
package com.vmware.ovf.examples;

import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParser;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.handler.ovf11.Ovf11Handler;
import com.vmware.ovf.handler.ovf20.Ovf20Handler;
import com.vmware.ovf.handler.vmw.VmwHandler;
import com.vmware.ovf.hardware.convert.DefaultHardwareConverterContext;
import com.vmware.ovf.hardware.convert.HardwareConverter;
import com.vmware.ovf.hardware.convert.HardwareConverterInput;
import com.vmware.ovf.hardware.convert.HardwareConverterResult;
import com.vmware.ovf.ost.ContentElement;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.VirtualSystemElement;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Parses an OVF descriptor, prints its issues, the hardware model of each virtual system and the
 * OVF generated back from the tree.
 */
public class LibraryExample {

   public static void main(String[] args) throws Exception {
      if (args.length != 1) {
         System.err.println("usage: LibraryExample <file.ovf>");
         System.exit(2);
      }
      // The one handler list is passed to both parse and generate.
      List<OvfSectionHandler> handlers = new ArrayList<>();
      handlers.addAll(Ovf11Handler.getHandlers());
      handlers.addAll(Ovf20Handler.getHandlers());
      handlers.addAll(VmwHandler.getHandlers());

      OvfParser parser = OvfParserFactory.newInstance().newOvfParser();
      OvfResult<EnvelopeElement> result;
      try (InputStream in = new FileInputStream(args[0])) {
         result = parser.parse(in, handlers);
      }
      // Issues are printed before the null check, so a failed parse still shows its errors.
      print("error", result.getErrors());
      print("warning", result.getWarnings());
      EnvelopeElement envelope = result.getResult();
      if (envelope == null) {
         System.exit(1);
      }

      // The envelope iterates as key and content pairs. Only virtual systems are converted, and
      // the key is printed as the label.
      for (Pair<String, ContentElement> content : envelope) {
         if (content.getValue() instanceof VirtualSystemElement) {
            HardwareConverterResult hardware = HardwareConverter.parseHardwareSection(
                  new HardwareConverterInput((VirtualSystemElement) content.getValue()),
                  new DefaultHardwareConverterContext(envelope));
            System.out.println("Hardware of " + content.getKey() + ":");
            print("error", hardware.getErrors());
            print("warning", hardware.getWarnings());
            // Warnings alone do not suppress the hardware model; only errors do.
            if (hardware.getErrors().isEmpty()) {
               System.out.println(hardware.getHardware());
            }
         }
      }

      // Generation works on the in-memory tree rather than the input file and reports its own
      // errors and warnings.
      OvfResult<String> generated = parser.generate(envelope, handlers);
      print("error", generated.getErrors());
      print("warning", generated.getWarnings());
      System.out.println("Generated OVF:");
      System.out.println(generated.getResult());
   }

   private static void print(String kind, Collection<OvfIssue> issues) {
      for (OvfIssue issue : issues) {
         System.out.println(kind + ": " + issue.getLocalizedMessage());
      }
   }
}
