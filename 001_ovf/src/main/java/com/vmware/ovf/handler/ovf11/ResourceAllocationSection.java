/*
 * Section view that exposes its resource allocation entries as a collection of rasd Items.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.handler.rasd.Item;
import com.vmware.ovf.ost.Section;

import java.util.Collection;

public interface ResourceAllocationSection extends Section {

   Collection<? extends Item> getItems();
}
