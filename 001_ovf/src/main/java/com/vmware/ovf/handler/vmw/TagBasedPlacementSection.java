/*
 * Read contract for a placement reference section: the group id it points at.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.ost.Section;

/**
 * vmw:TagBasedPlacementSection.
 */
public interface TagBasedPlacementSection
   extends Section
{

   public String getGroup();
}
