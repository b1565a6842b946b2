/*
 * Exposes a placement group's identity, policy, priority and description; Policy holds the two
 * policy values the element builder accepts, matched case-insensitively.
 */
package com.vmware.ovf.handler.ovf20;

import com.vmware.ovf.ost.Msg;
import com.vmware.ovf.ost.Section;

public interface PlacementGroupSection extends Section {
  String getName();
  String getId();
  String getPolicy();
  String getPolicyId();
  int getPriority();
  Msg getDescription();

  public class Policy {
    public static final String AVAILABILITY = "availability";
    public static final String AFFINITY = "affinity";
  }
}
