/*
 * Stand-in for the management client host that loads the plug-in: the data service over the in-memory inventory.
 */
package com.vmware.vise.data.query;

public class DataService {
}
