package com.vmware.ovf;

import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.StringsElement;
import com.vmware.ovf.ost.UnhandledSectionElement;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Interface to handle parsing and generating OVF documents.
 */
public abstract class OvfParser {

   /**
    * Parses a string catalog
    *
    * @param is The input stream to parse
    * @return The result of doing the parse.
    * @throws IllegalArgumentException if the <code>is</code> is null
    */
   public OvfResult<StringsElement> parseStrings(InputStream is) {
      // StreamSource does not reject a null stream. Checking here throws the documented
      // IllegalArgumentException before parsing starts, instead of letting the failure surface
      // later inside the parser.
      if (is == null) {
         throw new IllegalArgumentException("InputStream cannot be null");
      }
      return parseStrings(new StreamSource(is));
   }

   /**
    * Parses a string catalog
    *
    * @param ss The source to parse
    * @return The result of doing the parse.
    */
   public abstract OvfResult<StringsElement> parseStrings(Source ss);

   /**
    * Parses an OVF document with no optional handlers.
    *
    * @param is The input stream to parse
    * @return The result of doing the parse.
    * @throws IllegalArgumentException if the <code>is</code> is null
    */
   public OvfResult<EnvelopeElement> parse(InputStream is) {
      // Goes through the InputStream overload, so a null stream is still rejected there. The empty
      // handler list is immutable, and implementations must not add to it.
      return parse(is, Collections.<OvfSectionHandler> emptyList());
   }

   /**
    * Parses an OVF document with any optional handlers given.
    *
    * @param is       The input stream to parse
    * @param handlers The handlers to use to interpret the optional sections
    * @return The result of doing the parse.
    * @throws IllegalArgumentException if the <code>is</code> is null
    */
   public OvfResult<EnvelopeElement> parse(InputStream is, Collection<OvfSectionHandler> handlers) {
      if (is == null) {
         throw new IllegalArgumentException("InputStream cannot be null");
      }
      return parse(new StreamSource(is), handlers);
   }

   /**
    * Parses an OVF document with no optional handlers
    *
    * @param ss The source to parse
    * @return The result of doing the parse.
    */
   public OvfResult<EnvelopeElement> parse(Source ss) {
      // Unlike the InputStream overloads, this path does no null check on the Source. How a null
      // source is handled is left to the subclass.
      return parse(ss, Collections.<OvfSectionHandler> emptyList());
   }

   /**
    * Parses an OVF document with any optional handlers given.
    *
    * @param ss       The source to parse
    * @param handlers The handlers to use to interpret the optional sections
    * @return The result of doing the parse.
    */
   public abstract OvfResult<EnvelopeElement> parse(Source ss, Collection<OvfSectionHandler> handlers);

   /**
    * Parses an OVF fragment with no optional handlers
    *
    * @param source The source to parse
    * @param name   The name of the fragment
    * @return The result of parsing the fragment
    */
   public abstract OvfResult<UnhandledSectionElement> parseFragment(Source source, String name);

   /**
    * Generates an OVF document from a set of representation.
    *
    * @param ost The content to generate
    * @return The result of the generation, including any warnings and errors
    */
   public OvfResult<String> generate(EnvelopeElement ost) {
      // With an empty handler list, no handler is offered for optional sections during generation.
      return generate(ost, Collections.<OvfSectionHandler> emptyList());
   }

   /**
    * Generates an OVF document from a set of representation.
    *
    * @param ost     The content to generate
    * @param handler The handler to handle any optional sections
    * @return The result of the generation, including any warnings and errors
    */
   public abstract OvfResult<String> generate(EnvelopeElement ost, Collection<OvfSectionHandler> handler);

   /**
    * Generates an OVF document from a set of representation.
    *
    * @param ost    The content to generate
    * @param result The output to write
    */
   public OvfResult<Void> generate(EnvelopeElement ost, Result result) {
      // No null check is made on the Result here. Only the OutputStream overload rejects null up
      // front.
      return generate(ost, Collections.<OvfSectionHandler> emptyList(), result);
   }

   /**
    * Generates an OVF document from a set of representation.
    *
    * @param ost     The content to generate
    * @param handler The handler to handle any optional sections
    * @param os      The output stream to write
    * @throws IllegalArgumentException if the <code>os</code> is null
    */
   public OvfResult<Void> generate(EnvelopeElement ost, Collection<OvfSectionHandler> handler, OutputStream os) {
      // StreamResult does not reject a null stream either. This check gives the documented
      // IllegalArgumentException before any generation work is done.
      if (os == null) {
         throw new IllegalArgumentException("OutputStream cannot be null");
      }

      return generate(ost, handler, new StreamResult(os));
   }

   /**
    * Generates an OVF document from a set of representation.
    *
    * @param ost     The content to generate
    * @param handler The handler to handle any optional sections
    * @param result  The result to write
    */
   public abstract OvfResult<Void> generate(EnvelopeElement ost, Collection<OvfSectionHandler> handler, Result result);

   /**
    * Generates an OVF document from a fragment using the OVF 1.x envelope namespace.
    *
    * @param ost The ost fragment from which to generate the document.
    * @return The result of the generation, including any warnings and errors.
    */
   public OvfResult<String> generateFragment(Element ost) {
      // The default is the OVF 1.x envelope namespace. Callers that need another namespace must
      // use the two-argument overload.
      return generateFragment(ost, Ovf.Ovf1.NAMESPACE_URI);
   }

   /**
    * Generates an OVF document from a fragment using an OVF namespace.
    *
    * @param ost       The ost fragment from which to generate the document.
    * @param namespace The namespace to use when generating the OVF document.
    * @return The result of the generation, including any warnings and errors.
    */
   public abstract OvfResult<String> generateFragment(Element ost, String namespace);

   public abstract void setMessageBundle(MsgBundle msgBundle);
}
