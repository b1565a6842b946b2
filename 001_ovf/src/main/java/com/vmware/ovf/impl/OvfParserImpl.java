/*
 * Parses OVF XML from a Source into an element tree, and generates XML back from such a tree,
 * collecting errors and warnings in an OvfResult instead of throwing. Parsing opens a stream
 * reader, moves to the first start tag and checks the root element's namespace, which also sets up
 * the matching Ovf version context. buildElement then reads the elements recursively, and parse
 * goes on to localize info and name messages, run the section handlers and report unhandled
 * sections, stopping at the first stage that leaves errors. The Ovf context and the
 * DEFAULT_NAME_SPACE context property are shared state: both must be set before elements are
 * built, and the context is cleared or restored in finally blocks.
 */
package com.vmware.ovf.impl;

import com.vmware.ovf.MsgBundle;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParser;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.ContentElement;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.StringsElement;
import com.vmware.ovf.ost.UnhandledSectionElement;
import com.vmware.ovf.stream.OvfStreamReader;
import com.vmware.ovf.stream.OvfStreamReaderFactory;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the parser context, a generator built on that same context, and two flags read once at
 * construction, so later changes to those properties do not reach an existing instance.
 */
public class OvfParserImpl extends OvfParser {

   /**
    * Traverses OST tree and marks unhandled sections in form of 
    * consumable error/warnings.
    */
   private class UnhandledNodeVisitor implements NodeElement.NodeVisitor {

      /**
       * Collects the unknown-section issues; the visitor only adds to it and never replaces its
       * result value.
       */
      private final OvfResult<?> _result;
      
      public UnhandledNodeVisitor(OvfResult<?> result) {
         _result = result;
      }
      
      @Override
      public void visit(NodeElement node) {
         // Only UnhandledSectionElement instances are reported; sections claimed by a handler are
         // skipped.
         for (SectionElement section : node.getSections()) {
            if (!(section instanceof UnhandledSectionElement)) {
               continue;
            }
            OvfMessage ovfMsg = (section.isRequired())
                                    ? OvfMessage.SECTION_UNKNOWN_REQUIRED
                                    : OvfMessage.SECTION_UNKNOWN_NONREQUIRED;
            OvfIssue oe = new OvfIssue(section.getLocation(),
                                     OvfError.SECTION_UNKNOWN,
                                     ovfMsg,
                                     section.getQName().getLocalPart(),
                                     section.getLocalizedInfo());
            // A section becomes an error only when it is required and lax mode is off. A required
            // section in lax mode, or any non-required section, is reported as a warning, so it
            // does not stop parse from returning the tree.
            if (section.isRequired() && !_unhandledLax) {
               _result.addError(oe);
            } else {
               _result.addWarning(oe);
            }
         }
      }
  
   }

   /**
    * Localizes info elements of section and content nodes.
    */
   private class LocalizeContentNames implements NodeElement.NodeVisitor {

      /**
       * Bundle used to turn each MsgElement into its localized text.
       */
      private final MsgBundle _mb;
      
      public LocalizeContentNames(MsgBundle mb) {
         _mb = mb;
      }
      
      @Override
      public void visit(NodeElement node) {
         // Replaces the info of every section with the localized message, so any message arguments
         // are resolved once for the whole tree.
         for (SectionElement section : node.getSections()) {
            MsgElement me = section .getInfo();
            section.setInfo(me.getMessage(_mb));
         }
         if (node instanceof ContentElement) {
            ContentElement ce = (ContentElement) node;
            MsgElement me = ce.getInfo();
            // Info on content nodes is optional and is left untouched when absent, while the name
            // is localized without a null check.
            if (me != null) {
               ce.setInfo(me.getMessage(_mb));
            }
            MsgElement ne = ce.getName();
            ce.setName(ne.getMessage(_mb));
         }
      }
      
   }
   
   private static final Logger _logger = LoggerFactory.getLogger(OvfParserImpl.class);
   
   private final OvfGeneratorImpl _generator;
   private final OvfParserContextImpl _ctx;
   /**
    * When true, unknown required sections are reported as warnings instead of errors.
    */
   private final boolean _unhandledLax;
   /**
    * When true, readAttributes moves attributes that have no namespace into the document's OVF
    * namespace.
    */
   private final boolean _forceOvfAttributes;
   
   /**
    * Both properties are cast to Boolean and unboxed, so they must be set to Boolean values or
    * construction throws.
    */
   protected OvfParserImpl(OvfParserContextImpl ctx) {
      _ctx = ctx;
      _generator = new OvfGeneratorImpl(ctx);
      _unhandledLax = (Boolean) ctx.getProperty(OvfParserFactory.IS_UNHANDLED_SECTION_LAX);
      _forceOvfAttributes = (Boolean) _ctx.getProperty(OvfParserFactory.FORCE_OVF_ATTRIBUTES);
   }

   @Override
   public void setMessageBundle(MsgBundle msgBundle) {
      // Stored in the shared context and read when parse localizes the tree.
      _ctx.setMsgBundle(msgBundle);
   }
   
   /** {@inheritDoc} **/
   @Override
   public OvfResult<String> generate(EnvelopeElement ost, Collection<OvfSectionHandler> sections) {
      
      // Generates into an in-memory writer through the Result-based overload and copies its issues
      // into a String result.
      StringWriter writer = new StringWriter();
      OvfResult<Void> generateResult = generate(ost, sections, new StreamResult(writer)); 
            
      OvfResult<String> result = new OvfResult<String>();
      result.addResult(generateResult);
                  
      // The text is set only when no errors were reported, so a failed generation carries issues
      // with no string.
      if (!result.hasErrors()) {
         result.setResult(writer.toString());
      }
      return result;
   }

   /** {@inheritDoc} **/
   @Override
   public OvfResult<Void> generate(EnvelopeElement ost, Collection<OvfSectionHandler> sections, Result result) {
      
      // Any root namespace other than the OVF 1 URI selects the OVF 2 context.
      if (Ovf.Ovf1.NAMESPACE_URI.equals(ost.getQName().getNamespaceURI())) {
         Ovf.Ovf1.getInstance().setupContext();
      } else {
         Ovf.Ovf2.getInstance().setupContext();
      }
      
      try {
         
         Handler handler = new Handler(sections, _ctx);
         return _generator.generate(ost, handler, result);
         
      } finally {
         // Cleared even when generation throws, so no version context outlives the call.
         Ovf.clearContext();
      }
   }

   /** {@inheritDoc} **/
   @Override
   public OvfResult<String> generateFragment(Element e, String ovfNamespaceURI) {
      
      // The current context is saved first, because this may run inside another parse or generate
      // that still needs its own context once this returns.
      Ovf savedContext = Ovf.getContext();
      
      // Here the fallback is the reverse of generate: anything other than the OVF 2 URI selects
      // OVF 1.
      if (Ovf.Ovf2.NAMESPACE_URI.equals(ovfNamespaceURI)) {
         Ovf.Ovf2.getInstance().setupContext();
      } else {
         Ovf.Ovf1.getInstance().setupContext();
      }
      try {
         return _generator.generateFragment(e, ovfNamespaceURI);
      } finally {
         // Restore the previous context
         if (savedContext == null) {
            Ovf.clearContext();
         } else {
            savedContext.setupContext();
         }
      }
   }
   
   /** {@inheritDoc} */
   @Override
   public OvfResult<EnvelopeElement> parse(Source source, Collection<OvfSectionHandler> sections) {
      
      // Handlers are wrapped before reading starts so that they can be run against the finished
      // tree.
      Handler handler = new Handler(sections, _ctx);
      
      OvfResult<EnvelopeElement> result = new OvfResult<EnvelopeElement>();  
      OvfStreamReader reader;
      
      try {
         reader = OvfStreamReaderFactory.createOvfStreamReader(source);
      } catch (OvfException oe) {
         // A reader that cannot be created ends the parse with only its issues and no tree.
         result.addErrors(oe.getIssues());
         return result;
      }
      
      try {
         
         EnvelopeElement e = parseEnvelopeNode(reader, result);
         
         // A null or partial envelope is never localized or passed to handlers.
         if (result.hasErrors()) {
            return result;
         }
         // Localize tree
         e.accept(new LocalizeContentNames(_ctx.getMsgBundle()));

         // Run handlers against tree; in lax mode their errors are reported as warnings
         OvfResult<EnvelopeElement> handlerResult = handler.parse(e);
         // In lax mode handler errors are added as warnings, so only reading errors or unhandled
         // required sections can fail the parse.
         if ((Boolean) _ctx.getProperty(OvfParserFactory.IS_PARSER_LAX)) {
            result.addWarnings(handlerResult.getWarnings());
            result.addWarnings(handlerResult.getErrors());
         } else {
            result.addResult(handlerResult);
         }
         
         if (result.hasErrors()) {
            return result;
         }
         // Report unhandled sections as errors or warnings
         e.accept(new UnhandledNodeVisitor(result));
        
         if (result.hasErrors()) {
            return result;
         }
         // The tree is returned only when every stage finished without errors.
         result.setResult(e);
      } finally {
         // Clears the context that requireOvfDocumentElement set up while reading the root.
         Ovf.clearContext();
      }
      return result;
   }
   
   /** {@inheritDoc}*/
   @Override
   public OvfResult<UnhandledSectionElement> parseFragment(Source source, String defaultNamespaceURI) {
      
      OvfResult<UnhandledSectionElement> result = new OvfResult<UnhandledSectionElement>(); 
      OvfStreamReader reader;
      
      try {
         reader = OvfStreamReaderFactory.createOvfStreamReader(source);
         // An input with no start tag at all fails as malformed XML.
         if (!reader.findNext(XMLStreamConstants.START_ELEMENT)) {
            throw new OvfException(OvfError.PARSE_ERROR, OvfMessage.MALFORMED_XML);
         }
      } catch (OvfException oe) {
         result.addErrors(oe.getIssues());
         return result;
      }
      
      // Saved so that it can be restored once the fragment is read, as in generateFragment.
      Ovf savedContext = Ovf.getContext();
      
      if (Ovf.Ovf2.NAMESPACE_URI.equals(defaultNamespaceURI)) {
         Ovf.Ovf2.getInstance().setupContext();
      } else {
         Ovf.Ovf1.getInstance().setupContext();
      }
      // The default namespace follows the chosen context, so with forced attributes an unqualified
      // attribute in the fragment moves into the OVF 1 or OVF 2 envelope namespace.
      _ctx.setProperty(OvfParserFactory.DEFAULT_NAME_SPACE, Ovf.getContext().envelope().getNamespaceURI());
      
      try {
         UnhandledSectionElement.Builder builder = 
                 new UnhandledSectionElement.Builder(_ctx);
         try {
            // The cast relies on the UnhandledSectionElement builder returning an
            // UnhandledSectionElement.
            UnhandledSectionElement section = (UnhandledSectionElement) buildElement(builder, reader);
            result.setResult(section);
         } finally {
            // Warnings gathered by the builder are kept even when building throws, so they appear
            // next to the error.
            result.addWarnings(builder.getWarnings());
         }
      } catch (OvfException oe) {
         result.addErrors(oe.getIssues());
      } finally {
         // Restore the previous context
         if (savedContext == null) {
            Ovf.clearContext();
         } else {
            savedContext.setupContext();
         }
      }
      
      return result;
   }
   
   @Override
   public OvfResult<StringsElement> parseStrings(Source source) {
      
      OvfResult<StringsElement> result = new OvfResult<StringsElement>();
      OvfStreamReader reader;

      try {
         reader = OvfStreamReaderFactory.createOvfStreamReader(source);
      } catch (OvfException oe) {
         result.addErrors(oe.getIssues());
         return result;
      }

      try {
         // Same steps as parseEnvelopeNode with a Strings root; a null return always comes with
         // errors already in the result.
         StringsElement se = parseStrings(reader, result);
         
         if (result.hasErrors()) {
            return result;
         }
         
         result.setResult(se);
      } finally {
         Ovf.clearContext();
      }

      return result;
   }

   /**
    * Performs generic preliminary check to ensure that {@link Source} points to 
    * an OVF document and sets {@link Ovf} factory state accordingly.
    * @param reader - XML reader instance. 
    * @param localPart - Expected root node name
    * @throws OvfException - if document is not OVF.
    */
   private void requireOvfDocumentElement(OvfStreamReader reader, String localPart) throws OvfException {
      // The null namespace lets any namespace pass this check, so only the local name must match;
      // the namespace is tested below.
      reader.require(XMLStreamConstants.START_ELEMENT, null, localPart);
      QName name = reader.getName();
      String nsURI = name.getNamespaceURI();
      // A recognised namespace sets up the matching context as a side effect, which later steps
      // rely on. One further namespace is rejected with its own not-supported issue, and any other
      // namespace reports the required root element as missing at the reader's position.
      if (Ovf.Ovf1.NAMESPACE_URI.equals(nsURI)) {
         Ovf.Ovf1.getInstance().setupContext();
      } else if (Ovf.Ovf2.NAMESPACE_URI.equals(nsURI)) {
         Ovf.Ovf2.getInstance().setupContext();
      } else if ("http://www.vmware.com/schema/ovf/1/envelope".equals(nsURI)) {
         OvfIssue issue = OvfIssue.create09NamespaceNotSupported();
         throw new OvfException(issue);
      } else {
         OvfIssue issue = OvfIssue.createRequiredElementIssue(reader.getLocation(), localPart);
         throw new OvfException(issue);
      }
   }

   /**
    * Returns null whenever an OvfException occurs, with its issues added as errors; the caller
    * must check the result for errors before using the return value.
    */
   private EnvelopeElement parseEnvelopeNode(OvfStreamReader reader, OvfResult<?> result) {
      try {
         
         // Position at first start element
         if (!reader.findNext(XMLStreamConstants.START_ELEMENT)) {
            throw new OvfException(OvfError.PARSE_ERROR, OvfMessage.MALFORMED_XML);
         }
         
         requireOvfDocumentElement(reader, "Envelope");
         String ovfNamespace = reader.getNamespaceURI();
         
         // Remember OVF namespace in context so that readAttributes can move
         // attributes without namespace into it, i.e. "version" to "{ovfNSURI}version"
         _ctx.setProperty(OvfParserFactory.DEFAULT_NAME_SPACE, ovfNamespace);
         
         EnvelopeElement.Builder builder = new EnvelopeElement.Builder(_ctx, true);
         try {
            return (EnvelopeElement) buildElement(builder, reader);
         } finally {
            // Builder warnings are added whether the build returns or throws.
            result.addWarnings(builder.getWarnings());
         }
      } catch (OvfException oe) {
         result.addErrors(oe.getIssues());
      }
      return null;
   }
   
   private StringsElement parseStrings(OvfStreamReader reader, OvfResult<?> result) {
      try {
         // Position at first start element
         if (!reader.findNext(XMLStreamConstants.START_ELEMENT)) {
            throw new OvfException(OvfError.PARSE_ERROR, OvfMessage.MALFORMED_XML);
         }
         
         requireOvfDocumentElement(reader, "Strings");
         _ctx.setProperty(OvfParserFactory.DEFAULT_NAME_SPACE, reader.getNamespaceURI());
         
         StringsElement.Builder builder = new StringsElement.Builder(_ctx, true);
         try {
            return (StringsElement) buildElement(builder, reader);
         } finally {
            result.addWarnings(builder.getWarnings());
         }
         
      } catch (OvfException oe) {
         result.addErrors(oe.getIssues());
      }
      return null;
   }
   
   /**
    * Recursively builds element (including its children) from source {@link OvfStreamReader} 
    * @param builder builder instance 
    * @param reader source {@link OvfStreamReader}
    * @return built element instance
    * @throws OvfException If XML parser throws exception
    */
   private Element buildElement(Element.Builder builder, OvfStreamReader reader) 
                                                     throws OvfException {
      
      // Expects the reader on the element's start tag and leaves it on that element's end tag, so
      // the parent loop's next() moves past the child cleanly.
      reader.require(XMLStreamConstants.START_ELEMENT);
      Location location = reader.getLocation();
      builder.tagName(reader.getName());
      builder.location(location);
      Map<QName, String> attributes = readAttributes(reader);
      for (Map.Entry<QName, String> attr : attributes.entrySet()) {
         QName attrName = attr.getKey();
         String attrValue = attr.getValue();
         builder.attribute(attrName, attrValue);
      }
      // Body
      StringBuilder text = new StringBuilder();
      boolean children = false;
      Location contentLocation = null;
      
      reader.next();
      // Nested elements consume their own end tags through recursion, so the first END_ELEMENT
      // seen here closes this element.
      while (reader.getEventType() != XMLStreamConstants.END_ELEMENT) {
         
         switch(reader.getEventType()) {
            
         case XMLStreamConstants.START_ELEMENT:
            // Nested elements
            if (contentLocation != null) {
               throw new OvfException(reader.getLocation(), OvfError.PARSE_ERROR, OvfMessage.UNEXPECTED_CONTENT);
            }
            // Children are always built with a plain Element.Builder, whatever builder the parent
            // used.
            Element child = buildElement(new Element.Builder(_ctx), reader);
            builder.child(child);
            children = true;
            break;
            
         case XMLStreamConstants.CHARACTERS:
         case XMLStreamConstants.SPACE:
         case XMLStreamConstants.CDATA:
            // The text is a slice of the reader's buffer, so only chars[start, start+length)
            // belongs to this event.
            int start = reader.getTextStart();
            int length = reader.getTextLength();
            char[] chars = reader.getTextCharacters();

            boolean allWhitespace = false;
            // Whitespace is only tested while no content has been accepted; once text has started,
            // later whitespace runs are kept as part of it.
            if (contentLocation == null) {
               int i = start;
               for (; i < start + length; i++) {
                  if (!Character.isWhitespace(chars[i])) {
                     break;
                  }
               }
               allWhitespace = (i == (start + length));
            }
            
            // Assume contiguous runs of whitespace and non-whitespace are separate events.  
            // If new event is whitespace AND previous was whitespace too, ignore or else accept 
            // assuming that the text event is a continuation of a non-ws run that started earlier.
            if (allWhitespace && contentLocation == null) {
               // Leading whitespace and whitespace between children are dropped, so indentation
               // around child elements is not treated as mixed content.
               break;
            }            
            
            // Accept. Non-whitespace event or continuation of non-ws event
            if (contentLocation == null) {
               contentLocation = reader.getLocation();
            }
            // Nodes cannot have mixed content
            if (children) {
               throw new OvfException(contentLocation, OvfError.PARSE_ERROR, OvfMessage.UNEXPECTED_CONTENT);
            }
            text.append(chars, start, length);
            break;
            
         case XMLStreamConstants.END_ELEMENT:
         case XMLStreamConstants.PROCESSING_INSTRUCTION:
         case XMLStreamConstants.COMMENT:
         case XMLStreamConstants.ENTITY_REFERENCE:
            /** Ignore processing instructions, comments and entity references */
            break;
            
         default:
            // Other event types are logged and skipped instead of failing the parse.
            _logger.warn("Unexpected XMLStream event: " + reader.getEventType());
         }
                  
         reader.next();
      }
      // The value is trimmed, so "  abc  " is stored as "abc". It is set only for leaf elements
      // with non-empty text, so <a>   </a> gets no value.
      String tagValue = text.toString().trim();
      if (!children && !tagValue.isEmpty()) {
         builder.tagValue(tagValue);
      }
      reader.require(XMLStreamConstants.END_ELEMENT);
      
      return builder.build();
   }

   /**
    * Retrieves attributes map for element under parse
    * @param reader source {@link OvfStreamReader} in <code>START_ELEMENT</code> state
    * @return Attributes map
    */
   private Map<QName, String> readAttributes(OvfStreamReader reader) {
      // Later duplicates of the same qualified name would overwrite earlier ones in this map.
      HashMap<QName, String> map = new HashMap<QName, String>();
      // A null list doubles as the flag check in the code below.
      ArrayList<QName> nonsList = (_forceOvfAttributes) ? new ArrayList<QName>() : null; 
      for (int i=0; i<reader.getAttributeCount(); i++) {
         QName attrName = reader.getAttributeName(i);
         String attrValue = reader.getAttributeValue(i);
         if (attrName == null || attrValue == null) {
            _logger.warn("Got null attribute while parsing at " + reader.getLocation());
            continue;
         }
         map.put(attrName, attrValue);
         // Collect attributes without namespace to move them into the OVF namespace
         if (nonsList != null && attrName.getNamespaceURI().isEmpty()) {
            nonsList.add(attrName);
         }
      }
      
      // Move attributes without namespace to become <OvfNSURI>:<name>
      if (nonsList != null) {
         // Non-null 'nonsList' means that property is enabled
         String ovfNamespace = (String) _ctx.getProperty(OvfParserFactory.DEFAULT_NAME_SPACE);
         for (QName qname : nonsList) {
            QName qnameOvf = new QName(ovfNamespace, qname.getLocalPart());
            // With version="1" alone, the key becomes {ovfNS}version. If the element also has an
            // OVF-qualified version, the unqualified one stays as it is, so the qualified value
            // wins and nothing is lost.
            if (map.containsKey(qnameOvf)) {
               // Conflicting attr exists. Don't move.
               continue;
            }
            // The value is removed under the old name and stored under the new one, so each moved
            // attribute appears once in the map.
            map.put(qnameOvf, map.remove(qname));
         }
      }
      return map;
   }

}
