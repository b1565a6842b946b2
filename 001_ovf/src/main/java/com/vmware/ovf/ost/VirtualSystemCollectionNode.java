/*
 * Read access to a collection's child content nodes, plus lookup of one child by ovf id.
 */
package com.vmware.ovf.ost;

import java.util.Collection;

public interface VirtualSystemCollectionNode
    extends ContentNode
{
    public Collection<? extends ContentNode>  getChildren();

    public ContentNode getChild(String ovfId);
}
