/*
 * Checks the two property providers against a small in-memory inventory that is rebuilt before
 * each test. fillInventory registers one server and the objects, and the cluster helper adds each
 * cluster with its root resource pool. Each test then changes entries in place and asserts what
 * the providers return or the exception message they raise. Changes made inside one test carry on
 * to that test's later assertions and are wiped only by the next fillInventory call.
 */
package com.vmware.ovf.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vmware.ovf.OvfException;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ServiceDirectory.ServiceProtocol;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.Inventory;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.commands.DataFetchCommand;
import com.vmware.vise.vim.security.AuthorizationService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The providers as the management client host creates and calls them, over an inventory of one
 * datacenter with a DRS cluster, a non-DRS cluster holding a host, a resource pool, a vApp and a VM.
 */
class PropertyProvidersTest {
   private static final String GUID = "server-1";

   private final DeployOvfPropertyProvider deploy = new DeployOvfPropertyProvider(new AuthorizationService(),
         new DataFetchCommand(), new DataService());
   private final OvfPropertyProvider ovf = new OvfPropertyProvider();

   private Inventory.Service service;
   private Inventory.Entry rootFolder, datacenter, vmFolder, otherFolder, drsCluster, rootPool, pool, vApp, plainCluster,
         host, vm;

   @BeforeEach
   void fillInventory() {
      // The inventory is static and shared, so it is emptied first; without this, objects and
      // servers from the previous test would remain.
      Inventory.clear();
      // addService also adds SessionManager and OvfManager entries under the same GUID and names
      // them in the server's service instance content.
      service = Inventory.addService(GUID);
      service.thumbprint = "AA:BB";
      service.serviceUrl = "https://vc.corp.test/sdk";
      rootFolder = Inventory.add("Folder", "group-d1", GUID);
      rootFolder.rootFolder = true;
      datacenter = Inventory.add("Datacenter", "datacenter-1", GUID);
      vmFolder = Inventory.add("Folder", "group-v1", GUID);
      vmFolder.vmFolder = true;
      otherFolder = Inventory.add("Folder", "group-v7", GUID);

      drsCluster = cluster("domain-c1", true);
      // The DRS cluster's root pool is looked up through its resourcePool property so that
      // deployOvfAvailableRules can clear its privileges.
      rootPool = Inventory.get((ManagedObjectReference) drsCluster.properties.get("resourcePool"));
      pool = Inventory.add("ResourcePool", "resgroup-2", GUID);
      pool.owner = drsCluster.moRef;
      pool.privileges.add("VApp.Import");
      vApp = Inventory.add("VirtualApp", "resgroup-v3", GUID);
      vApp.owner = drsCluster.moRef;
      vApp.privileges.add("VApp.Import");

      plainCluster = cluster("domain-c2", false);
      host = Inventory.add("HostSystem", "host-1", GUID);
      host.parent = plainCluster.moRef;
      host.properties.put("inMaintenanceMode", false);
      host.properties.put("connectionState", HostSystem.ConnectionState.connected);

      vm = Inventory.add("VirtualMachine", "vm-1", GUID);
      vm.properties.put("hasImageFiles", true);
   }

   /**
    * Adds a cluster with a root resource pool that the cluster owns and that carries VApp.Import;
    * the pool value is prefixed, so "domain-c1" gives "resgroup-domain-c1". The environment
    * browser is only a reference, with no inventory entry of its own.
    */
   private static Inventory.Entry cluster(String value, boolean drsEnabled) {
      Inventory.Entry cluster = Inventory.add("ClusterComputeResource", value, GUID);
      Inventory.Entry rootPool = Inventory.add("ResourcePool", "resgroup-" + value, GUID);
      rootPool.owner = cluster.moRef;
      rootPool.privileges.add("VApp.Import");
      cluster.properties.put("resourcePool", rootPool.moRef);
      cluster.properties.put("environmentBrowser", new ManagedObjectReference("EnvironmentBrowser", "eb-" + value, GUID));
      cluster.properties.put("drsEnabled", drsEnabled);
      return cluster;
   }

   @Test
   void deployOvfAvailableForEachTargetType() {
      // The assertion message is the reference's toString, such as "HostSystem:host-1:server-1",
      // so a failure names the target.
      for (Inventory.Entry entry : new Inventory.Entry[] { rootFolder, datacenter, vmFolder, drsCluster, pool, vApp, host }) {
         assertTrue(deploy.getDeployOvfAvailable(entry.moRef), entry.moRef.toString());
      }
      // A host outside a DRS cluster is judged by its own state: maintenance mode alone, or a
      // disconnected state alone, gives false.
      host.properties.put("inMaintenanceMode", true);
      assertFalse(deploy.getDeployOvfAvailable(host.moRef));
      host.properties.put("connectionState", HostSystem.ConnectionState.disconnected);
      host.properties.put("inMaintenanceMode", false);
      assertFalse(deploy.getDeployOvfAvailable(host.moRef));
   }

   @Test
   void deployOvfAvailableRules() {
      // Failures and unsupported targets leave the command visible.
      assertTrue(deploy.getDeployOvfAvailable(null));
      // A VM, and a folder that is neither the root folder nor a VM folder, are still expected to
      // give true.
      assertTrue(deploy.getDeployOvfAvailable(vm.moRef));
      assertTrue(deploy.getDeployOvfAvailable(otherFolder.moRef));

      // A host in a DRS cluster is not asked for its own state.
      host.parent = drsCluster.moRef;
      host.properties.put("inMaintenanceMode", true);
      assertTrue(deploy.getDeployOvfAvailable(host.moRef));

      // Each step removes one more requirement and expects false: the import privilege on the
      // cluster's root pool, the ImportVApp method on a pool, the vApp's owner, and the plain
      // cluster's environment browser.
      rootPool.privileges.clear();
      assertFalse(deploy.getDeployOvfAvailable(drsCluster.moRef));
      pool.disabledMethods.add("ImportVApp");
      assertFalse(deploy.getDeployOvfAvailable(pool.moRef));
      vApp.owner = null;
      assertFalse(deploy.getDeployOvfAvailable(vApp.moRef));
      plainCluster.properties.remove("environmentBrowser");
      assertFalse(deploy.getDeployOvfAvailable(plainCluster.moRef));
   }

   @Test
   void sslThumbprintForOvfTool() throws Exception {
      // The thumbprint comes from the server named by the reference's GUID. An unknown GUID gives
      // an OvfException with a fixed message, while a null reference gives a MethodFault.
      assertEquals("AA:BB", ovf.getSslThumbprintForOvfTool(host.moRef));
      OvfException e = assertThrows(OvfException.class,
            () -> ovf.getSslThumbprintForOvfTool(new ManagedObjectReference("HostSystem", "host-9", "server-9")));
      assertEquals("Unable to get the SSL thumbprint of the server.", e.getMessage());
      assertThrows(MethodFault.class, () -> ovf.getSslThumbprintForOvfTool(null));
   }

   @Test
   void viSessionTicketFailsOnlyForAnUnknownServer() throws Exception {
      // For a known server the call only has to return without throwing; the ticket value is not
      // checked.
      ovf.getViSessionTicket(vm.moRef);
      OvfException e = assertThrows(OvfException.class,
            () -> ovf.getViSessionTicket(new ManagedObjectReference("VirtualMachine", "vm-9", "server-9")));
      assertEquals("Unable to acquire a session ticket from the server.", e.getMessage());
   }

   @Test
   void viLocatorFallsBackFromLocalhostToTheApiEndpoint() throws Exception {
      // The host name comes from the service URL, without scheme or port, and the type gets a
      // "vim." prefix.
      assertEquals("vi://vc.corp.test/?moref=vim.HostSystem:host-1", ovf.getViLocator(host.moRef));
      service.serviceUrl = "https://localhost:443/sdk";
      // A localhost service URL is kept while no vimApi endpoint exists; once one is registered,
      // its host is used instead.
      assertEquals("vi://localhost/?moref=vim.HostSystem:host-1", ovf.getViLocator(host.moRef));
      service.endpoints.put(ServiceProtocol.vimApi, "https://vc.public.test:443/sdk");
      assertEquals("vi://vc.public.test/?moref=vim.VirtualApp:resgroup-v3", ovf.getViLocator(vApp.moRef));
      // A service URL that does not parse fails the call even though the vimApi endpoint is still
      // set.
      service.serviceUrl = "not a url";
      assertEquals("Unable to get the VI locator of the object.",
            assertThrows(OvfException.class, () -> ovf.getViLocator(host.moRef)).getMessage());
   }

   @Test
   void hasImageFiles() throws Exception {
      assertTrue(ovf.getHasImageFiles(vm.moRef));
      // vm-9 is on a known server but absent from the inventory, and this surfaces as an
      // OvfException with a fixed message.
      assertEquals("Unable to tell whether the object has image files.", assertThrows(OvfException.class,
            () -> ovf.getHasImageFiles(new ManagedObjectReference("VirtualMachine", "vm-9", GUID))).getMessage());
   }
}
