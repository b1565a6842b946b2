package com.vmware.ovf.model;

import com.vmware.vim.binding.vim.HostSystem;

/**
 * Connection state of a host, fetched by the data fetch command.
 */
public class HostConnectionStateDataModel {
   public boolean inMaintenanceMode;
   public HostSystem.ConnectionState connectionState;
}
