/*
 * Stand-in for the management server's API bindings: the ClusterComputeResource managed object
 * type, a kind of ComputeResource; its simple name is the inventory type name.
 */
package com.vmware.vim.binding.vim;

public interface ClusterComputeResource extends ComputeResource {
}
