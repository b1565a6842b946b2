package com.vmware.ovf.model;

import com.vmware.vim.binding.vmodl.ManagedObjectReference;

/**
 * The compute resource values that decide whether Deploy OVF is available.
 */
public class ComputeResourceData {
   public ManagedObjectReference resourcePool;
   public Boolean isClusterDrsEnabled;
   public ManagedObjectReference environmentBrowser;
}
