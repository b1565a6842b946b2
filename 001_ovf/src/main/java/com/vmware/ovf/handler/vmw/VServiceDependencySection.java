/*
 * Read accessors for a service dependency section: the id as a string, the type and configuration
 * as generic elements, and the name and description as localized messages.
 */
package com.vmware.ovf.handler.vmw;

import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.Msg;

/**
 * Common interface for vmw:VServiceDependencySection.
 */
public interface VServiceDependencySection
{

   public String getId();

   public Element getType();

   public Msg getName();

   public Msg getDescription();

   public Element getConfiguration();
}
