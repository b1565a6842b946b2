package com.vmware.ovf.impl;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.handler.OvfSectionHandler;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.NodeElement;
import com.vmware.ovf.ost.SectionElement;
import com.vmware.ovf.ost.UnhandledSectionElement;
import com.vmware.ovf.ost.VirtualSystemCollectionElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Implements the operational logic over an Ovf Section Tree.
 */
public class Handler
{

   /**
    * Registers the given section handlers by their section QName.
    * 
    * @param handlers the section handlers, may be null.
    * @param ctx the parser context, null when generating.
    */
   public Handler(Collection<OvfSectionHandler> handlers,
                  OvfParserContextImpl ctx) {
      // A null collection leaves the map empty. A handler whose QName is already registered
      // replaces the earlier one.
      if (handlers != null) {
         for (OvfSectionHandler handler: handlers)
            _handlerMap.put(handler.getSectionQName(), handler);
      }
      // This is null only when generating; getHandler then matches names exactly, with no OVF
      // version resolution.
      _ctx = ctx;
   }
   
   /**
    * Invokes the section handlers on the tree, then verifies the section
    * restrictions and runs the cross validation of every handler.
    * 
    * @param ost the envelope to process.
    * @return the result with any issues found.
    */
   public OvfResult<EnvelopeElement> parse(EnvelopeElement ost) {
      OvfResult<EnvelopeElement> result = new OvfResult<EnvelopeElement>();
      NodeElement.NodeVisitor visitor; 
      
      // Invoke handlers and payload
      visitor = new HandleNodeVisitor(result, false, _ctx);
      // Handlers replace the sections before the restriction pass runs, so restrictions are
      // checked on parsed sections. Errors stop here so that later steps never see a partly parsed
      // tree.
      ost.accept(visitor);
      if (result.hasErrors())
         return result;
      
      // Verify semantic restrictions on sections
      visitor = new RestrictionNodeVisitor(result);
      ost.accept(visitor);
      if (result.hasErrors()) 
         return result;

      // Invoke semantic (cross) validation
      for (OvfSectionHandler handler: _handlerMap.values())
         handler.validate(ost, _ctx, result);

      return result;
   }
   
   /**
    * Runs the cross validation and the section restrictions, then lets the
    * section handlers generate their sections.
    * 
    * @param ost the envelope to process.
    * @return the result holding the envelope and any issues found.
    */
   public OvfResult<EnvelopeElement> generate(EnvelopeElement ost) {
      OvfResult<EnvelopeElement> result = new OvfResult<EnvelopeElement>();
      // The envelope is set up front, so it is returned even when issues are found.
      result.setResult(ost);

      // Invoke semantic (cross) validation
      for (OvfSectionHandler handler: _handlerMap.values())
         handler.validate(ost, null, result);

      NodeElement.NodeVisitor visitor; 
      
      // Verify semantic restrictions on sections
      visitor = new RestrictionNodeVisitor(result);
      ost.accept(visitor);

      // Invoke handlers and payload
      visitor = new HandleNodeVisitor(result, true, null);
      ost.accept(visitor);

      return result;
   }
   
   
   /**
    * Replaces the sections of each node with the output of their handlers.
    */
   private class HandleNodeVisitor implements NodeElement.NodeVisitor 
   {
      //--------------------------------------------------------------------
      public HandleNodeVisitor(OvfResult<?> result,
                               boolean anonymize,
                               OvfParserContext ctx) {
         _result = result;
         _anonymize = anonymize;
         _ctx = ctx;
      }
      
      //--------------------------------------------------------------------
      public void visit(NodeElement node) {
         
         // A new list keeps the original order. Sections without a handler are kept as they are; a
         // null returned by a handler drops that section.
         List<SectionElement> sections  = new ArrayList<SectionElement>();

         for (SectionElement section: node.getSections()) {
            OvfSectionHandler handler = getHandler(section.getQName());
            
            if (handler != null) {
               // The info element is saved and put back, so the section's info survives whatever
               // section the handler returns.
               if (_anonymize == false) {

                  // First, preserve the info element of the section.
                  MsgElement info = section.getInfo();
                  
                  section = handler.parse(section, _ctx, _result);
                  
                  // Restore the preserved info element.
                  if (section != null) {
                     section.setInfo(info);
                  }
               }
               else {
                  // Unhandled sections are passed through unchanged on generate.
                  if (!(section instanceof UnhandledSectionElement)) {
                     section = handler.generate(section, _ctx, _result);
                  }
               }
            }
            
            if (section != null) {
               sections.add(section);
            }
         }
         
         node.setSections(sections);
      }
      
      //--------------------------------------------------------------------
      private final OvfResult<?> _result;
      private final boolean _anonymize;
      private final OvfParserContext _ctx;
   }
   
   /**
    * Checks the multiplicity restrictions of the sections of each node.
    */
   private class RestrictionNodeVisitor implements NodeElement.NodeVisitor 
   {
      //--------------------------------------------------------------------
      public RestrictionNodeVisitor(OvfResult<?> result) {
         _result = result;
      }
      
      //--------------------------------------------------------------------
      public void visit(NodeElement node) {
         Integer multiplicity;
         boolean isEnvelope = node instanceof EnvelopeElement;
         boolean isVirtualSystemCollection = node instanceof VirtualSystemCollectionElement;
         
         // setup multiplicity table.
         Map<QName, Integer> multiplicityMap = new HashMap<QName, Integer>();
      
         // The count covers occurrences so far on this node. For example, three sections of one
         // ZERO_OR_ONE type give two errors, one on the second occurrence and one on the third.
         for (SectionElement section: node.getSections()) {
            
            multiplicity = multiplicityMap.get(section.getQName());
            if (multiplicity == null)  {
               multiplicity = new Integer(1);
            }
            else {
               multiplicity = multiplicity + 1;
            }
            multiplicityMap.put(section.getQName(), multiplicity);

            // Find relevant section handler.
            OvfSectionHandler handler = getHandler(section.getQName());
            // Sections without a handler are counted but not restricted.
            if (handler == null)
               // Continue if handler does not exist.
               continue;
            
            OvfSectionHandler.Restriction restriction;
            // The node kind selects the restriction set: envelope, collection, or otherwise
            // virtual system.
            if (isEnvelope) {
               restriction = handler.getRestrictionEnv();
            }
            else if (isVirtualSystemCollection) {
               restriction = handler.getRestrictionVsc();
            }
            else {
               restriction = handler.getRestrictionVs();
            }
            
            // Validate multiplicity restriction.
            switch (restriction) {
               case ZERO:
                  OvfMessage zeroMessage;
                  
                  if (isEnvelope) {
                     zeroMessage = OvfMessage.SECTION_ENV_NOT_ALLOWED;
                  }
                  else if (isVirtualSystemCollection) {
                     zeroMessage = OvfMessage.SECTION_VSC_NOT_ALLOWED;
                  }
                  else {
                     zeroMessage = OvfMessage.SECTION_VS_NOT_ALLOWED;
                  }
                  
                  _result.addError(new OvfIssue(section.getLocation(), 
                                                OvfError.SECTION_RESTRICTION,
                                                zeroMessage, 
                                                section.getQName().getLocalPart(),
                                                section.getInfo().getText()));
                  break;
                  
               case ZERO_OR_ONE:
                  if (multiplicity > 1) {
                     _result.addError(new OvfIssue(section.getLocation(), 
                                                   OvfError.SECTION_RESTRICTION,
                                                   OvfMessage.SECTION_MULTIPLE_NOT_ALLOWED, 
                                                   section.getQName().getLocalPart(),
                                                   section.getInfo().getText()));
                  }
                  break;
                  
               case ZERO_OR_MORE:
                  // No action required
                  break;
                  
               case ONE_OR_MORE:
                  if (multiplicity == 0) {
                     _result.addError(new OvfIssue(section.getLocation(), 
                                                   OvfError.SECTION_RESTRICTION,
                                                   OvfMessage.SECTION_ONE_OR_MORE, 
                                                   handler.getSectionQName()));
                  }
                  break;
                  
                  
               default:
                  // The assert fires only with assertions enabled; otherwise an unknown value is
                  // skipped.
                  assert(false) : "Unhandled enum value: " + restriction;
            }
         }
      }
      
      //--------------------------------------------------------------------
      private final OvfResult<?> _result;        
   }
   
   /**
    * Resolve a QName to an OvfSectionHandler, taking into account the OVF
    * compatibility constraints. In Ovf2 compliance mode an ovf2 section
    * without its own handler is resolved to the ovf 1 handler of the same
    * local name, while ovf 1 sections are not resolved at all.
    * @param name the name if the section to resolve.
    * @return the resolved OvfSectionHandler or null.
    */
   private OvfSectionHandler getHandler(QName name) {
      
      // This checks the Handler's context, not the one given to a visitor.
      if (_ctx == null) {
         // The context is null only when generating, which means we don't 
         // need to validate versions
         return _handlerMap.get(name);
      }
      
      boolean isOvf2 = (Ovf.getContext() == Ovf.Ovf2.getInstance());
      
      // Example: in Ovf2 mode, an envelope/2 section "Foo" with no handler of its own resolves to
      // the envelope/1 "Foo" handler. Outside Ovf2 mode it resolves only by its exact name.
      if (name.getNamespaceURI().equals(Ovf.Ovf2.NAMESPACE_URI)) {
         // Section is in the ovf2 namespace
         OvfSectionHandler handler = _handlerMap.get(name);
         if (isOvf2 && (handler == null)) {
            // in ovf2, if there's no ovf2 handler, use the mapped ovf 1 handler.
            handler = _handlerMap.get(new QName(Ovf.Ovf1.NAMESPACE_URI, 
                                                name.getLocalPart()));
         }
         return handler;
      }
      else if (name.getNamespaceURI().equals(Ovf.Ovf1.NAMESPACE_URI) && 
               isOvf2) {
         // If we're in OvfContext2, do not resolve any ovf1 handler.
         return null;
      }
      
      // Other namespaces, and envelope/1 outside Ovf2 mode, resolve by exact name only.
      return _handlerMap.get(name);
   }
   
   /**
    * Insertion order fixes the order of cross validation.
    */
   private final Map<QName, OvfSectionHandler> _handlerMap = new LinkedHashMap<QName, OvfSectionHandler>();  
   
   private final OvfParserContextImpl _ctx;

}
