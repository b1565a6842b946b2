package com.vmware.ovf.impl;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.stream.OvfStreamWriter;
import com.vmware.ovf.stream.OvfStreamWriterFactory;

import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * Implementation of the generate portion of the ovf component.
 */
public class OvfGeneratorImpl
{
   /**
    * Gives each namespace URI used in a tree one prefix. The active OVF namespace is mapped up
    * front. Other well-known URIs get fixed prefixes, and the rest get ns1, ns2 and so on, in
    * depth-first order of first use.
    */
   private class NamespaceCollector 
   {

      private void collectNamespaces(Element element) {
         // collect new namespaces.
         collectNamespace(element.getQName());
         
         for (QName qName : element.getAnyAttributes().keySet()) {
            collectNamespace(qName);
         }
         
         for (Element childElement: element.getAnyChildren()) {
            collectNamespaces(childElement);
         }
      }

      private void collectNamespace(QName qName) {
         // An empty namespace gets no prefix. A URI already mapped keeps its first prefix, so the
         // counter grows only for new unknown URIs.
         if (qName.getNamespaceURI().isEmpty() || _namespaceMap.containsKey(qName.getNamespaceURI())) {
            return;
         }

         addPrefix(qName.getNamespaceURI());
      }

      public Map<String, String> getNamespaceMap() {
         return _namespaceMap;
      }

      private void addPrefix(String namespaceURI) {

         String prefix = _predefined.get(namespaceURI);
         if (prefix == null) {
            // Example: two unknown URIs become ns1 and ns2; predefined URIs never use up a number.
            _namespaceCount++;
            prefix = "ns" + _namespaceCount;
         }
         _namespaceMap.put(namespaceURI, prefix);
      }

      NamespaceCollector(String ovfNamespaceURI) {
         // predefine default namespaces.
         if (Ovf.Ovf2.NAMESPACE_URI.equals(ovfNamespaceURI)) {
            _namespaceMap.put(Ovf.Ovf2.NAMESPACE_URI, "ovf2");
            _predefined.put(Ovf.Ovf1.NAMESPACE_URI, "ovf");
         } else {
            _namespaceMap.put(Ovf.Ovf1.NAMESPACE_URI, "ovf");
            _predefined.put(Ovf.Ovf2.NAMESPACE_URI, "ovf2");
         }

         _predefined.put("http://www.w3.org/XML/1998/namespace", "xml");
         _predefined.put("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData", "rasd");
         _predefined.put("http://www.vmware.com/schema/ovf", "vmw");
         _predefined.put("http://www.vmware.com/vcloud", "vcd");
         _predefined.put("http://www.vmware.com/vcloud/v1.5", "vcloud");
         _predefined.put("http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData", "vssd");
         _predefined.put("http://www.w3.org/2001/XMLSchema-instance", "xsi");
      }

      private final Map<String, String> _predefined = new HashMap<String, String>();
      private final Map<String, String> _namespaceMap = new HashMap<String, String>();
      private int _namespaceCount = 0;
   }


   /**
    * Construct an OVF generator implementation.
    *
    * @param ctx Ovf parser and generator context.
    */
   protected OvfGeneratorImpl(OvfParserContextImpl ctx)
   {
      _ctx = ctx;
   }

   /**
    * Generates an XML fragment from the given Ovf element.
    *
    * @param element An element containing the information to be written.
    * @param ovfNamespaceURI default ovf namespace URI.
    * @return The generation result.
    */
   public OvfResult<String> generateFragment(Element element, 
                                             String ovfNamespaceURI) {
      OvfResult<String> result = new OvfResult<String>();
      
      try {
         NamespaceCollector namespaceCollector = new NamespaceCollector(
               ovfNamespaceURI);
         // Namespaces are collected from the anonymized view, the same view writeXml writes.
         namespaceCollector.collectNamespaces(element.anonymize());

         StringWriter writer = new StringWriter();
         writeXml(element, ovfNamespaceURI,
               namespaceCollector.getNamespaceMap(), true, writer);
         result.setResult(writer.toString());
      }
      catch (OvfException exception) {
         result.addErrors(exception.getIssues());
      }
      
      return result;
   }
   
   
   /**
    * Runs the section handlers on the envelope and writes it as an XML
    * document. In lax generator mode handler errors are reported as warnings.
    * 
    * @param ost Ovf envelope object.
    * @param handler ovf section handler.
    * @param result The generated document is written here.
    * @return The issues found during the operation.
    */
   public OvfResult<Void> generate(EnvelopeElement ost,
                                   Handler handler,
                                   Result result) {

      OvfResult<Void> generateResult = new OvfResult<Void>();
      
      OvfResult<?> handlerResult = handler.generate(ost);
      // The cast holds because setProperty only accepts a Boolean for this key. In lax mode,
      // handler errors become warnings and the document is still written.
      boolean isLax = (Boolean) _ctx.getProperty(OvfParserFactory.IS_GENERATOR_LAX);
      if (isLax) {
         // add warnings anyway
         generateResult.addWarnings(handlerResult.getWarnings());
         generateResult.addWarnings(handlerResult.getErrors());
      }
      else {
         // In strict mode, any handler error stops generation before anything is written.
         generateResult.addResult(handlerResult);
         if (generateResult.hasErrors()) {
            return generateResult;
         }
      }
      
      try {
         String ovfNamespaceURI = ost.getQName().getNamespaceURI();
         
         NamespaceCollector namespaceCollector =  new NamespaceCollector(
               ovfNamespaceURI);
         
         namespaceCollector.collectNamespaces(ost.anonymize());
         
         writeXml(ost, ovfNamespaceURI,
                  namespaceCollector.getNamespaceMap(), false, result);
      }
      catch (OvfException exception) {
         // Write failures are always reported as errors, even in lax mode.
         generateResult.addErrors(exception.getIssues());
      }
      
      return generateResult;
   }
   
   /**
    * Writes XML of an element to a writer.
    * 
    * @param element the root element.
    * @param ovfNamespaceURI default ovf namespace.
    * @param namespaceURIMap namespaces map.
    * @param forFragment true - writes this element as a fragment.
    * @param writer target writer.
    * @throws OvfException.
    */
   private void writeXml(Element element, 
                         String ovfNamespaceURI, 
                         Map<String, String> namespaceURIMap, 
                         boolean forFragment,
                         Writer writer) throws OvfException {
      
      writeXml(element, ovfNamespaceURI, namespaceURIMap, forFragment, new StreamResult(writer));
   }
   
   /**
    * Writes XML of an element to a Result target.
    * 
    * @param element the root element.
    * @param ovfNamespaceURI default ovf namespace.
    * @param namespaceURIMap namespaces map.
    * @param forFragment true - writes this element as a fragment.
    * @param target the result target.
    * @throws OvfException.
    */
   private void writeXml(Element element, 
                         String ovfNamespaceURI, 
                         Map<String, String> namespaceURIMap, 
                         boolean forFragment,
                         Result target) throws OvfException {
   
      boolean prettyPrint = (Boolean) _ctx.getProperty(OvfParserFactory.PRETTY_PRINT);
      
      // Write document to target
      OvfStreamWriter writer = OvfStreamWriterFactory.createOvfStreamWriter(target, prettyPrint);
      
      if (!forFragment) {
         
         // A full document binds the empty prefix to the OVF namespace; a fragment instead binds
         // the prefix mapped for its own root namespace.
         writer.writeStartDocument();
         
         // Set current default namespace
         writer.setPrefix("", ovfNamespaceURI);
         writer.writeElement(element.anonymize(), namespaceURIMap, 
                             ovfNamespaceURI);
         writer.writeEndDocument();
      }
      else {
         // is just a fragment
         String namespaceURI = element.getQName().getNamespaceURI();
         String prefix = namespaceURIMap.get(namespaceURI);
         
         writer.setPrefix(prefix, namespaceURI);
         writer.writeElement(element.anonymize(), namespaceURIMap, 
                             ovfNamespaceURI);
      }
      
      // Flushing makes buffered output reach the target before the caller reads it, for example
      // the StringWriter in generateFragment.
      writer.flush();
   }
   
   private final OvfParserContextImpl _ctx;
   
}
