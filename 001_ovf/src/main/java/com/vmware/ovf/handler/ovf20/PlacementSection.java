/*
 * Read side of a placement section, exposing the group it refers to.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.ost.Section;

public interface PlacementSection extends Section {
  String getGroup();
}
