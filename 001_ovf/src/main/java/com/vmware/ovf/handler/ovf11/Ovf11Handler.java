/*
 * Collects one new instance of each of the eleven OVF 1.1 section handlers into a single read-only
 * collection.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.handler.OvfSectionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This class aggregates the section handlers of the OVF11 specification.
 * 
 */
public class Ovf11Handler {
   
   /**
    * Each call builds new handler objects and a new list, so separate calls never share handler
    * instances. The order is the order of the add calls, and the returned wrapper rejects
    * modification.
    */
   public static Collection<OvfSectionHandler> getHandlers() {
      List<OvfSectionHandler> handlers = new ArrayList<OvfSectionHandler>();
      handlers.add(new AnnotationSectionHandler());
      handlers.add(new DeploymentOptionSectionHandler());
      handlers.add(new DiskSectionHandler());
      handlers.add(new EulaSectionHandler());
      handlers.add(new NetworkSectionHandler());
      handlers.add(new InstallSectionHandler());
      handlers.add(new OperatingSystemSectionHandler());
      handlers.add(new StartupSectionHandler());
      handlers.add(new ProductSectionHandler());
      handlers.add(new ResourceAllocationSectionHandler());
      handlers.add(new VirtualHardwareSectionHandler());
      
      return Collections.unmodifiableCollection(handlers);
   }

}
