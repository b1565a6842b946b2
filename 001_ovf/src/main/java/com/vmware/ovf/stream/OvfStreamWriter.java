/*
 * Wraps a StAX XMLStreamWriter, forwarding each write and turning XMLStreamException into
 * OvfException: GENERATE_ERROR for writes and namespace calls, INTERNAL_ERROR for flush and close.
 * The namespace-URI overloads pick how a name is emitted: unprefixed, with the reserved xml
 * prefix, or through a prefix bound to the URI. For elements, this choice consults _defaultNS,
 * which setDefaultNamespace and writeDefaultNamespace keep in step with the writer. writeElement
 * walks an Element tree recursively, declaring namespaces only on the element it is first given,
 * then writing attributes, the Info child of sections, and children or text.
 */
package com.vmware.ovf.stream;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.impl.LocationImpl;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Convenience class for generating an XML stream that wraps its methods in utility functions and converts XMLStreamExceptions to
 * OvfExceptions.
 */
public class OvfStreamWriter {

   /**
    * The target StAX writer; element nesting and open-tag state live there, not here.
    */
   private final XMLStreamWriter _stream;

   /**
    * Namespace URI last passed to setDefaultNamespace or writeDefaultNamespace. It starts empty,
    * and the element overloads compare against it to decide whether a name can go out without a
    * prefix.
    */
   private String _defaultNS = "";

   /**
    * Package-private; instances come from OvfStreamWriterFactory.
    */
   OvfStreamWriter(XMLStreamWriter stream) {
      _stream = stream;
   }

   public void close() throws OvfException {
      try {
         _stream.close();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      }
   }

   public void flush() throws OvfException {
      try {
         _stream.flush();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      }
   }

   public NamespaceContext getNamespaceContext() {
      return _stream.getNamespaceContext();
   }

   public String getPrefix(String uri) throws OvfException {
      try {
         return _stream.getPrefix(uri);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public Object getProperty(String name) throws IllegalArgumentException {
      return _stream.getProperty(name);
   }

   /**
    * _defaultNS is updated before the StAX call, so it holds the new URI even if that call throws.
    */
   public void setDefaultNamespace(String uri) throws OvfException {
      try {
         _defaultNS = uri;
         _stream.setDefaultNamespace(uri);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void setNamespaceContext(NamespaceContext context) throws OvfException {
      try {
         _stream.setNamespaceContext(context);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void setPrefix(String prefix, String uri) throws OvfException {
      try {
         _stream.setPrefix(prefix, uri);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeAttribute(String localName, String value) throws OvfException {
      try {
         _stream.writeAttribute(localName, value);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   /**
    * Attributes ignore _defaultNS because under XML Namespaces an unprefixed attribute is in no
    * namespace, so only an empty URI is written bare. The XML namespace gets the reserved xml
    * prefix, as in xml:lang, without a declaration; any other URI goes through a prefix already
    * bound to it.
    */
   public void writeAttribute(String namespaceURI, String localName, String value) throws OvfException {
      try {
         if (namespaceURI.isEmpty()) {
            _stream.writeAttribute(localName, value);
         } else if (namespaceURI.equals(XMLConstants.XML_NS_URI)) {
            _stream.writeAttribute(XMLConstants.XML_NS_PREFIX, namespaceURI, localName, value);
         } else {
            _stream.writeAttribute(namespaceURI, localName, value);
         }
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws OvfException {
      try {
         _stream.writeAttribute(prefix, namespaceURI, localName, value);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeCData(String data) throws OvfException {
      try {
         _stream.writeCData(data);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeCharacters(String text) throws OvfException {
      try {
         _stream.writeCharacters(text);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeCharacters(char[] text, int start, int len) throws OvfException {
      try {
         _stream.writeCharacters(text, start, len);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeComment(String data) throws OvfException {
      try {
         _stream.writeComment(data);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeDTD(String dtd) throws OvfException {
      try {
         _stream.writeDTD(dtd);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   /**
    * Emits an xmlns declaration on the open start tag and records the URI, so later elements in it
    * are written unprefixed.
    */
   public void writeDefaultNamespace(String namespaceURI) throws OvfException {
      try {
         _defaultNS = namespaceURI;
         _stream.writeDefaultNamespace(namespaceURI);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeEmptyElement(String localName) throws OvfException {
      try {
         _stream.writeEmptyElement(localName);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   /**
    * Same name choice as writeStartElement(String, String), but the tag is self-closing; StAX ends
    * it on the next write, so no writeEndElement follows.
    */
   public void writeEmptyElement(String namespaceURI, String localName) throws OvfException {
      try {
         if (namespaceURI.isEmpty() || _defaultNS.equals(namespaceURI)) {
            _stream.writeEmptyElement(localName);
         } else if (namespaceURI.equals(XMLConstants.XML_NS_URI)) {
            _stream.writeEmptyElement(XMLConstants.XML_NS_PREFIX, localName, namespaceURI);
         } else {
            _stream.writeEmptyElement(namespaceURI, localName);
         }
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws OvfException {
      try {
         _stream.writeEmptyElement(prefix, localName, namespaceURI);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeEndDocument() throws OvfException {
      try {
         _stream.writeEndDocument();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeEndElement() throws OvfException {
      try {
         _stream.writeEndElement();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeEntityRef(String name) throws OvfException {
      try {
         _stream.writeEntityRef(name);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeNamespace(String prefix, String namespaceURI) throws OvfException {
      try {
         _stream.writeNamespace(prefix, namespaceURI);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeProcessingInstruction(String target) throws OvfException {
      try {
         _stream.writeProcessingInstruction(target);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeProcessingInstruction(String target, String data) throws OvfException {
      try {
         _stream.writeProcessingInstruction(target, data);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeStartDocument() throws OvfException {
      try {
         _stream.writeStartDocument();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeStartDocument(String version) throws OvfException {
      try {
         _stream.writeStartDocument(version);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeStartDocument(String encoding, String version) throws OvfException {
      try {
         _stream.writeStartDocument(encoding, version);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeStartElement(String localName) throws OvfException {
      try {
         _stream.writeStartElement(localName);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   /**
    * An element in no namespace or in the current default namespace is written bare: with
    * _defaultNS equal to U, writeStartElement(U, "Item") produces <Item>. The XML namespace uses
    * the xml prefix with an explicit URI. Any other URI needs a prefix bound by setPrefix,
    * writeNamespace or setNamespaceContext, which StAX otherwise rejects unless the writer repairs
    * namespaces.
    */
   public void writeStartElement(String namespaceURI, String localName) throws OvfException {
      try {
         if (namespaceURI.isEmpty() || _defaultNS.equals(namespaceURI)) {
            _stream.writeStartElement(localName);
         } else if (namespaceURI.equals(XMLConstants.XML_NS_URI)) {
            _stream.writeStartElement(XMLConstants.XML_NS_PREFIX, localName, namespaceURI);
         } else {
            _stream.writeStartElement(namespaceURI, localName);
         }
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   public void writeStartElement(String prefix, String localName, String namespaceURI) throws OvfException {
      try {
         _stream.writeStartElement(prefix, localName, namespaceURI);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.GENERATE_ERROR, OvfMessage.GENERATE_ERROR);
      }
   }

   /**
    * These QName overloads pass only the URI and local part, so the QName's own prefix is ignored.
    */
   public void writeAttribute(QName name, String value) throws OvfException {
      writeAttribute(name.getNamespaceURI(), name.getLocalPart(), value);
   }

   public void writeEmptyElement(QName name) throws OvfException {
      writeEmptyElement(name.getNamespaceURI(), name.getLocalPart());
   }

   public void writeStartElement(QName name) throws OvfException {
      writeStartElement(name.getNamespaceURI(), name.getLocalPart());
   }

   /**
    * Declares no namespaces, so names must resolve against bindings already in scope; the
    * recursion uses this for every child.
    */
   public void writeElement(Element element) throws OvfException {
      writeElement(element, null, null);
   }

   public void writeElement(Element element, Map<String, String> namespaceMap, String defaultNamespaceURI) throws OvfException {
      // Self-closing only with no children, empty text, and not a section, because a section
      // always gets an Info child. A plain element with no children and text "" yields one empty
      // tag, while a SectionElement with the same content still gets a start tag, Info and an end
      // tag.
      boolean emptyElement = element.getAnyChildren().isEmpty() && element.getTagValue().isEmpty() && !(element instanceof SectionElement);
      // The default namespace is set before the start tag, so an element in it is written
      // unprefixed and needs no bound prefix. This sets both the writer's binding and _defaultNS,
      // so later unprefixed names resolve against defaultNamespaceURI.
      if (namespaceMap != null) {
         setDefaultNamespace(defaultNamespaceURI);
      }
      if (emptyElement) {
         writeEmptyElement(element.getQName());
      } else {
         writeStartElement(element.getQName());
      }
      // Declarations must directly follow the start tag, before attributes or content, since StAX
      // attaches them to the tag just opened. Map keys are URIs and values are prefixes, hence the
      // swapped order passed to writeNamespace.
      if (namespaceMap != null) {
         writeDefaultNamespace(defaultNamespaceURI);
         for (Map.Entry<String, String> entry : namespaceMap.entrySet()) {
            writeNamespace(entry.getValue(), entry.getKey());
         }
      }
      // Only a non-required element gets required="false". It goes in the _defaultNS namespace:
      // unqualified when _defaultNS is empty, otherwise through a prefix bound to that URI.
      if (!element.isRequired()) {
         writeAttribute(_defaultNS, "required", "false");
      }
      // Extra attributes are written in the map's iteration order, each named by its QName's URI
      // and local part.
      for (Map.Entry<QName, String> entry : element.getAnyAttributes().entrySet()) {
         writeAttribute(entry.getKey(), entry.getValue());
      }
      // Content follows only for non-empty elements, since a self-closing tag has already ended.
      if (!emptyElement) {
         // Info goes first, in the default namespace, holding the text of the section's Info
         // element.
         if (element instanceof SectionElement) {
            writeStartElement(_defaultNS, "Info");
            writeCharacters(((SectionElement) element).getInfo().getTagValue());
            writeEndElement();
         }
         // When children exist, the element's own tag value is not written. Each child is written
         // without a namespace map, so it declares nothing and keeps the current _defaultNS.
         if (!element.getAnyChildren().isEmpty()) {
            for (Element child : element.getAnyChildren()) {
               writeElement(child);
            }
         } else {
            writeCharacters(element.getTagValue());
         }
         // Closes the tag opened by writeStartElement; self-closing elements skip this because
         // StAX ends them itself.
         writeEndElement();
      }
   }

   /**
    * Uses the location carried by the exception; without one, the OvfException has no location.
    */
   private OvfException convert(XMLStreamException e, OvfError error, OvfMessage message, Object... msgArgs) {
      if (e.getLocation() != null) {
         return new OvfException(new LocationImpl(e.getLocation()), e, error, message, msgArgs);
      } else {
         return new OvfException(e, error, message, msgArgs);
      }
   }

}
