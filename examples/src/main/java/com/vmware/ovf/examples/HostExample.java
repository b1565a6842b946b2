package com.vmware.ovf.examples;

import com.vmware.ovf.impl.DeployOvfPropertyProvider;
import com.vmware.ovf.impl.OvfPropertyProvider;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ServiceDirectory.ServiceProtocol;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.Inventory;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyProviderBean;
import com.vmware.vise.data.query.commands.DataFetchCommand;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.security.AuthorizationService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Does the management client host's part for the plug-in: fills the stand-in inventory, creates
 * the property providers and prints every property each one offers for each object.
 */
public class HostExample {
   private static final String GUID = "server-1";

   public static void main(String[] args) throws Exception {
      Inventory.Service service = Inventory.addService(GUID);
      service.thumbprint = "AB:CD:EF:01:23:45:67:89:AB:CD:EF:01:23:45:67:89:AB:CD:EF:01";
      service.serviceUrl = "https://localhost/sdk";
      service.endpoints.put(ServiceProtocol.vimApi, "https://vc.example.test/sdk");

      Inventory.Entry rootFolder = Inventory.add("Folder", "group-d1", GUID);
      rootFolder.rootFolder = true;
      Inventory.Entry datacenter = Inventory.add("Datacenter", "datacenter-1", GUID);
      datacenter.parent = rootFolder.moRef;
      Inventory.Entry vmFolder = Inventory.add("Folder", "group-v1", GUID);
      vmFolder.vmFolder = true;
      vmFolder.parent = datacenter.moRef;

      Inventory.Entry drsCluster = cluster("domain-c1", true, datacenter);
      Inventory.Entry resourcePool = Inventory.add("ResourcePool", "resgroup-2", GUID);
      resourcePool.parent = (ManagedObjectReference) drsCluster.properties.get("resourcePool");
      resourcePool.owner = drsCluster.moRef;
      resourcePool.privileges.add("VApp.Import");
      Inventory.Entry vApp = Inventory.add("VirtualApp", "resgroup-v3", GUID);
      vApp.parent = resourcePool.moRef;
      vApp.owner = drsCluster.moRef;
      vApp.privileges.add("VApp.Import");

      Inventory.Entry plainCluster = cluster("domain-c2", false, datacenter);
      Inventory.Entry host = Inventory.add("HostSystem", "host-1", GUID);
      host.parent = plainCluster.moRef;
      host.properties.put("inMaintenanceMode", true);
      host.properties.put("connectionState", HostSystem.ConnectionState.connected);

      Inventory.Entry vm = Inventory.add("VirtualMachine", "vm-1", GUID);
      vm.parent = vmFolder.moRef;
      vm.properties.put("hasImageFiles", true);

      List<PropertyProviderBean> providers = Arrays.asList(new OvfPropertyProvider(),
            new DeployOvfPropertyProvider(new AuthorizationService(), new DataFetchCommand(), new DataService()));
      for (Inventory.Entry entry : Arrays.asList(rootFolder, datacenter, vmFolder, drsCluster, resourcePool,
            vApp, plainCluster, host, vm)) {
         System.out.println(entry.moRef.getType() + " " + entry.moRef.getValue() + ":");
         for (PropertyProviderBean provider : providers) {
            printProperties(provider, entry.moRef);
         }
      }
   }

   private static Inventory.Entry cluster(String value, boolean drsEnabled, Inventory.Entry datacenter) {
      Inventory.Entry cluster = Inventory.add("ClusterComputeResource", value, GUID);
      cluster.parent = datacenter.moRef;
      Inventory.Entry rootPool = Inventory.add("ResourcePool", "resgroup-" + value, GUID);
      rootPool.parent = cluster.moRef;
      rootPool.owner = cluster.moRef;
      rootPool.privileges.add("VApp.Import");
      cluster.properties.put("resourcePool", rootPool.moRef);
      cluster.properties.put("environmentBrowser", new ManagedObjectReference("EnvironmentBrowser", "envbrowser-" + value, GUID));
      cluster.properties.put("drsEnabled", drsEnabled);
      return cluster;
   }

   /**
    * Reads property x through getX for every provider method whose type annotation names the
    * object's type, as the host does.
    */
   private static void printProperties(PropertyProviderBean provider, ManagedObjectReference moRef) {
      for (Method method : provider.getClass().getMethods()) {
         type types = method.getAnnotation(type.class);
         if (types == null || !Arrays.asList(types.value().split(",")).contains(moRef.getType())) {
            continue;
         }
         String property = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
         try {
            System.out.println("  " + property + " = " + method.invoke(provider, moRef));
         } catch (InvocationTargetException e) {
            System.out.println("  " + property + " failed: " + e.getCause().getMessage());
         } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
         }
      }
   }
}
