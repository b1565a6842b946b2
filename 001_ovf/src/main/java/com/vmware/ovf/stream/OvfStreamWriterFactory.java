/*
 * Creates OvfStreamWriter instances over a Writer or a javax.xml.transform Result from one shared
 * XMLOutputFactory. When indent is set, the StAX writer is first wrapped in
 * IndentingXMLStreamWriter.
 */
package com.vmware.ovf.stream;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;

import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;

public class OvfStreamWriterFactory {

   private static XMLOutputFactory _xmlOutputFactory = XMLOutputFactory.newInstance();

   public static OvfStreamWriter createOvfStreamWriter(Writer writer, boolean indent) throws OvfException {
      try {
         // Creation is serialized on the shared factory so that concurrent callers do not use it
         // at the same time; the lock is released once the wrapper is returned.
         synchronized (_xmlOutputFactory) {
            XMLStreamWriter xmlStreamWriter = _xmlOutputFactory.createXMLStreamWriter(writer);
            if (indent) {
               xmlStreamWriter = new IndentingXMLStreamWriter(xmlStreamWriter);
            }
            return new OvfStreamWriter(xmlStreamWriter);
         }
      } catch (XMLStreamException e) {
         // A failure becomes INTERNAL_ERROR carrying the exception's own location, which may be
         // null.
         throw new OvfException(e.getLocation(), e, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      }
   }

   public static OvfStreamWriter createOvfStreamWriter(Result result, boolean indent) throws OvfException {
      try {
         synchronized (_xmlOutputFactory) {
            XMLStreamWriter xmlStreamWriter = _xmlOutputFactory.createXMLStreamWriter(result);
            if (indent) {
               xmlStreamWriter = new IndentingXMLStreamWriter(xmlStreamWriter);
            }
            return new OvfStreamWriter(xmlStreamWriter);
         }
      } catch (XMLStreamException e) {
         throw new OvfException(e.getLocation(), e, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      }
   }
}
