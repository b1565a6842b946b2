/*
 * Stand-in for the management server's API bindings: the Folder managed object type; its simple
 * name is the inventory type name.
 */
package com.vmware.vim.binding.vim;

public interface Folder {
}
