/*
 * Stand-in for the management client host that loads the plug-in: the marker of a property provider.
 */
package com.vmware.vise.data.query;

public interface PropertyProviderBean {
}
