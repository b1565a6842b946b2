package com.vmware.ovf.handler.vmw;

/**
 * BootOrderSection interface. This section is part of the VMWare 
 * extensions. It allows to change the boot order of the readers for deploying
 * Virtual Machines.
 */
public interface BootOrderSection {
	/**
	 * Get the type of the BootOrderItem element. Supported values are "floppy",
	 * "disk", "cdrom" and "net".
	 * @return the type of the BootOrderItem element. 
	 */
	public String getType();
	
	/**
	 * Get the instanceId of the RASD item (disk drive or ethernet adapter)
	 * @return the instanceId of the RASD item.
	 */
	public String getInstanceId();
}
