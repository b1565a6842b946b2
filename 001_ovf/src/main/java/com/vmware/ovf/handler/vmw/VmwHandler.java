package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.handler.OvfSectionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * List of handlers for known VMware sections
 */
public class VmwHandler {
   /**
    * Gets all known VMware section handlers
    *
    * @return
    *    A collection of all known VMware section handlers.
    */
   public static Collection<OvfSectionHandler> getHandlers() {
      // New handler instances are created on every call. The returned view is read-only and keeps
      // this order.
      List<OvfSectionHandler> handlers = new ArrayList<>();
      handlers.add(new CpuCompatibilitySectionHandler());
      handlers.add(new IpAssignmentSectionHandler());
      handlers.add(new BootOrderSectionHandler());
      handlers.add(new StorageGroupSectionHandler());
      handlers.add(new StorageSectionHandler());
      handlers.add(new VServiceDependencySectionHandler());
      handlers.add(new TagBasedPlacementGroupSectionHandler());
      handlers.add(new TagBasedPlacementSectionHandler());
      return Collections.unmodifiableCollection(handlers);
   }
}
