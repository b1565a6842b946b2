package com.vmware.ovf.handler.vmw;

import java.util.Collection;

/**
 * IpAssignmentSection component interface. It describes the IP protocols
 * and IP allocation schemes supported by the package.
*/
public interface IpAssignmentSection {
	/**
	 * Returns the IP protocol(s) we can use.
	 * @return A collection holding the IP protocol(s) we can use.
	 */
	public Collection<String> getProtocols();

	/**
	 * Returns the IP allocation schemes.
	 * @return A collection holding the IP allocation schemes.
	 */
	public Collection<String> getSchemes();
}
