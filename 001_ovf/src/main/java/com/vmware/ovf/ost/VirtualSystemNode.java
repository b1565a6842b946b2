/*
 * Marker type for a single virtual system node; it declares nothing beyond ContentNode.
 */
package com.vmware.ovf.ost;

public interface VirtualSystemNode
    extends ContentNode
{
}
