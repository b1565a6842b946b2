/*
 * Builds OvfStreamReader instances from a Reader or a javax.xml.transform Source. All of them
 * share one XMLInputFactory, configured once in the static block. Creation failures become
 * INTERNAL_ERROR OvfExceptions without a location.
 */
package com.vmware.ovf.stream;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;

import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Source;

public class OvfStreamReaderFactory {

   private static XMLInputFactory _xmlInputFactory = XMLInputFactory.newInstance();

   static {
      // Namespace-aware and coalescing, so adjacent text and CDATA reach callers as one event; the
      // next two lines turn off external entities and DTD support.
      _xmlInputFactory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
      _xmlInputFactory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
      _xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
      _xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
      try {
         // Not a standard StAX property, so an implementation may reject it with
         // IllegalArgumentException; that is ignored so that class setup still completes.
         _xmlInputFactory.setProperty("reuse-instance", Boolean.FALSE);
      } catch (IllegalArgumentException ignore) {
      }
   }

   public static OvfStreamReader createOvfStreamReader(Reader reader) throws OvfException {
      try {
         return new OvfStreamReader(_xmlInputFactory.createXMLStreamReader(reader));
      } catch (XMLStreamException e) {
         throw new OvfException(e, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      }
   }

   public static OvfStreamReader createOvfStreamReader(Source source) throws OvfException {
      try {
         return new OvfStreamReader(_xmlInputFactory.createXMLStreamReader(source));
      } catch (XMLStreamException e) {
         throw new OvfException(e, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR);
      }
   }

}
