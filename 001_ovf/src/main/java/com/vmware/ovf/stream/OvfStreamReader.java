/*
 * Wraps a StAX XMLStreamReader for OVF parsing. Most methods forward to it unchanged, while calls
 * that can fail turn XMLStreamException into OvfException, carrying an OvfError kind and the
 * reader's location at the moment of failure. PARSE_ERROR covers reading and advancing,
 * ELEMENT_REQUIRED covers require, and INTERNAL_ERROR covers close. findNext, findNextChild and
 * getElementValue build on next, getEventType and require to skip ahead through events or collect
 * an element's text. Each of them leaves the shared stream at the event where it stopped, so
 * callers continue from there.
 */
package com.vmware.ovf.stream;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.impl.LocationImpl;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Convenience class for consuming an XML stream that wraps its methods in utility functions and converts XMLStreamExceptions to
 * OvfExceptions.
 */
public class OvfStreamReader {

   /**
    * The one StAX reader that every call goes to; its cursor is the only parsing state, and every
    * method here shares it.
    */
   private XMLStreamReader _stream;

   /**
    * Package-private: outside this package, instances come from OvfStreamReaderFactory.
    */
   OvfStreamReader(XMLStreamReader xmlStream) {
      _stream = xmlStream;
   }

   /**
    * A failure while closing is reported as INTERNAL_ERROR, not as a parse error.
    */
   public void close() throws OvfException {
      try {
         _stream.close();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      }
   }

   public int getAttributeCount() {
      return _stream.getAttributeCount();
   }

   public String getAttributeLocalName(int index) {
      return _stream.getAttributeLocalName(index);
   }

   public QName getAttributeName(int index) {
      return _stream.getAttributeName(index);
   }

   public String getAttributeNamespace(int index) {
      return _stream.getAttributeNamespace(index);
   }

   public String getAttributePrefix(int index) {
      return _stream.getAttributePrefix(index);
   }

   public String getAttributeType(int index) {
      return _stream.getAttributeType(index);
   }

   public String getAttributeValue(int index) {
      return _stream.getAttributeValue(index);
   }

   public String getAttributeValue(String namespaceURI, String localName) {
      return _stream.getAttributeValue(namespaceURI, localName);
   }

   public String getCharacterEncodingScheme() {
      return _stream.getCharacterEncodingScheme();
   }

   /**
    * StAX requires the current event to be START_ELEMENT and leaves the cursor on its END_ELEMENT.
    * A child element or any other failure surfaces as PARSE_ERROR.
    */
   public String getElementText() throws OvfException {
      try {
         return _stream.getElementText();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.PARSE_ERROR, OvfMessage.PARSE_ERROR);
      }
   }

   public String getEncoding() {
      return _stream.getEncoding();
   }

   public int getEventType() {
      return _stream.getEventType();
   }

   public String getLocalName() {
      return _stream.getLocalName();
   }

   /**
    * Returns the location wrapped in LocationImpl, or null when the stream reports none.
    */
   public Location getLocation() {
      return copyLocation(_stream.getLocation());
   }

   public QName getName() {
      return _stream.getName();
   }

   public NamespaceContext getNamespaceContext() {
      return _stream.getNamespaceContext();
   }

   public int getNamespaceCount() {
      return _stream.getNamespaceCount();
   }

   public String getNamespacePrefix(int index) {
      return _stream.getNamespacePrefix(index);
   }

   public String getNamespaceURI() {
      return _stream.getNamespaceURI();
   }

   public String getNamespaceURI(String prefix) {
      return _stream.getNamespaceURI(prefix);
   }

   public String getNamespaceURI(int index) {
      return _stream.getNamespaceURI(index);
   }

   public String getPIData() {
      return _stream.getPIData();
   }

   public String getPITarget() {
      return _stream.getPITarget();
   }

   public String getPrefix() {
      return _stream.getPrefix();
   }

   public Object getProperty(String name) throws IllegalArgumentException {
      return _stream.getProperty(name);
   }

   public String getText() {
      return _stream.getText();
   }

   public char[] getTextCharacters() {
      return _stream.getTextCharacters();
   }

   public int getTextCharacters(int sourceStart, char[] target, int targetStart, int length) throws OvfException {
      try {
         return _stream.getTextCharacters(sourceStart, target, targetStart, length);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.PARSE_ERROR, OvfMessage.PARSE_ERROR);
      }
   }

   public int getTextLength() {
      return _stream.getTextLength();
   }

   public int getTextStart() {
      return _stream.getTextStart();
   }

   public String getVersion() {
      return _stream.getVersion();
   }

   public boolean hasName() {
      return _stream.hasName();
   }

   public boolean hasNext() throws OvfException {
      try {
         return _stream.hasNext();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.PARSE_ERROR, OvfMessage.PARSE_ERROR);
      }
   }

   public boolean hasText() {
      return _stream.hasText();
   }

   public boolean isAttributeSpecified(int index) {
      return _stream.isAttributeSpecified(index);
   }

   public boolean isCharacters() {
      return _stream.isCharacters();
   }

   public boolean isEndElement() {
      return _stream.isEndElement();
   }

   public boolean isStandalone() {
      return _stream.isStandalone();
   }

   public boolean isStartElement() {
      return _stream.isStartElement();
   }

   public boolean isWhiteSpace() {
      return _stream.isWhiteSpace();
   }

   /**
    * Advances one event and returns its type; findNext, findNextChild and getElementValue all move
    * the cursor through this.
    */
   public int next() throws OvfException {
      try {
         return _stream.next();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.PARSE_ERROR, OvfMessage.PARSE_ERROR);
      }
   }

   public int nextTag() throws OvfException {
      try {
         return _stream.nextTag();
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.PARSE_ERROR, OvfMessage.PARSE_ERROR);
      }
   }

   /**
    * A mismatch is reported as ELEMENT_REQUIRED with localName as the message argument; that
    * argument is null when no name was given.
    */
   public void require(int type, String namespaceURI, String localName) throws OvfException {
      try {
         _stream.require(type, namespaceURI, localName);
      } catch (XMLStreamException e) {
         throw convert(e, OvfError.ELEMENT_REQUIRED, OvfMessage.ELEMENT_REQUIRED, localName);
      }
   }

   public boolean standaloneSet() {
      return _stream.standaloneSet();
   }

   /**
    * With a null namespace and name, StAX checks only the event type.
    */
   public void require(int type) throws OvfException {
      require(type, null, null);
   }

   /**
    * A null QName means only the event type is checked; otherwise both its URI and its local part
    * must match.
    */
   public void require(int type, QName name) throws OvfException {
      if (name == null) {
         require(type, null, null);
      } else {
         require(type, name.getNamespaceURI(), name.getLocalPart());
      }
   }

   /**
    * Move the stream forward until an event of the given type is reached. If no event of the given type is reached (an end document
    * event), return false.
    *
    * @param type The type of interesting event.
    * @return true if the event was found; false if the end of the stream was reached.
    * @throws OvfException
    */
   public boolean findNext(int type) throws OvfException {
      // next() advances before each test, so the current event itself is never matched. Asking for
      // END_DOCUMENT returns true at the end, because the match is tested before the end check.
      for (; ; ) {
         if (next() == type) {
            return true;
         } else if (getEventType() == XMLStreamConstants.END_DOCUMENT) {
            return false;
         }
      }
   }

   /**
    * Move the stream forward until an event of the given type is reached as a child element of the current element. If no event of the
    * given type is reached (the end of the current element, or an end document event), return false.
    * <p>
    * If the end element is reached, it will be returned by the next call to getEventType().
    *
    * @param type The type of interesting event.
    * @return true if the event was found; false if the end of the element was reached without finding one in the current element.
    * @throws OvfException
    */
   public boolean findNextChild(int type) throws OvfException {
      // Counts open elements starting from the current one, so the cursor must be on a
      // START_ELEMENT. For <A><B/></A> with the cursor on <A> and type CHARACTERS: <B> raises
      // level to 2, </B> lowers it to 1, and </A> lowers it to 0, so false is returned with the
      // cursor on </A>.
      int level = 1;
      for (; ; ) {
         // The match is tested before depth tracking, so an event inside a grandchild counts too,
         // and a matched START_ELEMENT never increments level.
         if (next() == type) {
            return true;
         } else {
            int eventType = getEventType();
            if (eventType == XMLStreamConstants.END_DOCUMENT) {
               return false;
            }
            if (eventType == XMLStreamConstants.END_ELEMENT && --level == 0) {
               return false;
            }
            if (eventType == XMLStreamConstants.START_ELEMENT) {
               ++level;
            }
         }
      }
   }

   public String getAttributeValue(QName name) throws OvfException {
      return getAttributeValue(name.getNamespaceURI(), name.getLocalPart());
   }

   public String getElementValue(QName name) throws OvfException {
      return getElementValue(name.getNamespaceURI(), name.getLocalPart());
   }

   public String getElementValue(String namespaceURI, String localName) throws OvfException {
      // Requires the cursor to be on the named start element; on success the cursor ends on its
      // matching end element.
      require(XMLStreamConstants.START_ELEMENT, namespaceURI, localName);
      StringBuffer buffer = new StringBuffer();
      for (; ; ) {
         // Text, whitespace and CDATA pieces are concatenated, and other events such as comments
         // are skipped. For <Name>a<![CDATA[b]]></Name> the result is "ab", and an element with no
         // text gives "". A nested start element stops the loop, and the require after it then
         // fails with ELEMENT_REQUIRED, so only text-only content is accepted.
         int next = next();
         if (next == XMLStreamConstants.CDATA ||
             next == XMLStreamConstants.SPACE ||
             next == XMLStreamConstants.CHARACTERS) {
            buffer.append(getText());
         } else if (next == XMLStreamConstants.START_ELEMENT || next == XMLStreamConstants.END_ELEMENT) {
            break;
         }
      }
      require(XMLStreamConstants.END_ELEMENT, namespaceURI, localName);
      return buffer.toString();
   }

   /**
    * Takes the location from the reader's current position, not from the exception.
    */
   private OvfException convert(XMLStreamException e, OvfError error, OvfMessage message, Object... msgArgs) {
      return new OvfException(copyLocation(_stream.getLocation()), e, error, message, msgArgs);
   }

   /**
    * A null location stays null rather than being wrapped.
    */
   private Location copyLocation(Location location) {
      if (location == null) {
         return null;
      }
      return new LocationImpl(location);
   }
}
