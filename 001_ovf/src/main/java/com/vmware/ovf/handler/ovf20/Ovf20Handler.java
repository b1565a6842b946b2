/*
 * Builds a fresh, unmodifiable collection of the five OVF 2.0 section handlers on every call, so
 * callers can't add to it and each call gets new handler instances.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.handler.OvfSectionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Ovf20Handler {
  public static Collection<OvfSectionHandler> getHandlers() {
    List<OvfSectionHandler> handlers = new ArrayList<>();
    handlers.add(new ScaleOutSectionHandler());
    handlers.add(new EnvironmentFilesSectionHandler());
    handlers.add(new SharedDiskSectionHandler());
    handlers.add(new PlacementGroupSectionHandler());
    handlers.add(new PlacementSectionHandler());
    return Collections.unmodifiableCollection(handlers);
  }
}
