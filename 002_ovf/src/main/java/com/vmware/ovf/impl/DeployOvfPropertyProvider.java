/*
 * Decides whether a deploy-OVF command should be shown for a selected inventory object.
 * getDeployOvfAvailable answers true at once for a Datacenter, a root folder or a VM folder. For a
 * cluster, host, resource pool or vApp it queries a resource pool, an environment browser and, for
 * a host, the parent cluster's DRS flag, and packs them into a ComputeResourceData. It then
 * requires, in order, a passing host-state check, an enabled ImportVApp operation and the
 * VApp.Import privilege on that pool. Any exception, including one for an unsupported target type,
 * makes the property true.
 */
package com.vmware.ovf.impl;

import com.vmware.ovf.model.ComputeResourceData;
import com.vmware.ovf.model.HostConnectionStateDataModel;
import com.vmware.vim.binding.vim.ClusterComputeResource;
import com.vmware.vim.binding.vim.ComputeResource;
import com.vmware.vim.binding.vim.Datacenter;
import com.vmware.vim.binding.vim.Folder;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ResourcePool;
import com.vmware.vim.binding.vim.VirtualApp;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyProviderBean;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.QueryUtil;
import com.vmware.vise.data.query.commands.DataFetchCommand;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.security.AuthorizationService;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeployOvfPropertyProvider implements PropertyProviderBean {

   private static final Log _logger = LogFactory
            .getLog(DeployOvfPropertyProvider.class);

   private static final String RESOURCE_POOL = "resourcePool";
   private static final String IMPORT_VAPP_METHOD_NAME = "ImportVApp";
   private static final String VAPP_IMPORT_PRIVILEGE_NAME = "VApp.Import";
   /**
    * Relationship used to go from a HostSystem to its parent ClusterComputeResource when querying
    * properties.
    */
   private static final String PARENT_RELATIONSHIP = "parent";
   /**
    * Relationship used to go from a ResourcePool or VirtualApp to the ComputeResource that owns
    * it.
    */
   private static final String OWNER_RELATIONSHIP = "owner";

   // ClusterComputeResource DRS property
   private static final String DRS_ENABLED = "drsEnabled";
   // ComputeResource property
   private static final String ENVIRONMENT_BROWSER = "environmentBrowser";

   /**
    * Used for both resource-pool checks: whether ImportVApp is disabled and whether VApp.Import is
    * granted.
    */
   private final AuthorizationService _authService;
   /**
    * Fetches HostConnectionStateDataModel objects, and is called only for a host whose parent
    * cluster has DRS off.
    */
   private final DataFetchCommand _dataFetchCommand;
   /**
    * Backs every property query made through QueryUtil.
    */
   private final DataService _dataService;

   public DeployOvfPropertyProvider(final AuthorizationService authService,
                                    final DataFetchCommand dataFetchCommand,
                                    final DataService dataService) {
      _authService = authService;
      _dataFetchCommand = dataFetchCommand;
      _dataService = dataService;
   }

   /**
    * Implements the binding:deployOvfAvailable UI property for supported types:
    * Folder, ClusterComputeResource, ResourcePool, VirtualApp, Datacenter and
    * HostSystem.
    * 
    * @param target
    *           ManagedObjectReference of the entity.
    * @return true for container types (Datacenter, root folder, VM folder) and
    *         on any error; otherwise true/false will indicate the command
    *         visibility.
    */
   @type("Folder,ClusterComputeResource,ResourcePool,VirtualApp,Datacenter,HostSystem")
   public boolean getDeployOvfAvailable(final ManagedObjectReference target) {
      try {
         if (target == null) {
            _logger.error("getDeployOvfAvailable: target is null!");
            // This fault is caught by the catch below, so a null target also ends as true.
            throw MixedUtil.getInvalidEntityFault();
         }

         if (isValidContainerType(target)) {
            // Datacenter, root folder and VM folder always report the command
            // as available
            return true;
         }

         final ComputeResourceData crd = getComputeResourceData(target);

         // The && operators short-circuit, so the authorization service is called only after the
         // host-state check passes, and the privilege check runs only when ImportVApp is enabled.
         final boolean deployOvfAvailable = hostStateIsCorrect(target, crd)
                  && isImportVappAvailable(crd) && hasVappImportPrivilege(crd);

         return deployOvfAvailable;

      } catch (final Exception e) {
         // We need to make it visible so trap the exception
         _logger.error(e.getMessage());
         // A failure never hides the command; the error message is only logged.
         return true;
      }
   }

   /**
    * Checks whether the target is a Datacenter, a root folder or a VM folder.
    * 
    * @param target
    *           ManagedObjectReference of the entity.
    */
   private boolean isValidContainerType(final ManagedObjectReference target) {
      // A Folder that is neither the root folder nor a VM folder gives false here.
      // getComputeResourceData then throws for it, and that exception also leads to true.
      boolean enable = false;
      if (ManagedObjectUtil.isOfType(target, Datacenter.class)) {
         enable = true;
      }
      if (ManagedObjectUtil.isOfType(target, Folder.class)) {
         if (ManagedObjectUtil.isRootFolder(target)) {
            enable = true;
         }
         if (ManagedObjectUtil.isVmFolder(target)) {
            enable = true;
         }
      }

      return enable;
   }

   private boolean hasVappImportPrivilege(final ComputeResourceData crd)
            throws Exception {
      // A null crd comes from buildComputeResourceDataObject when no property values were
      // returned.
      if (crd == null) {
         _logger.error("ComputeResourceData is null!");
         return false;
      }

      if (crd.resourcePool == null) {
         _logger.error("ComputeResourceData.resourcePool is null!");
         return false;
      }
      final String[] privilegeIds = { VAPP_IMPORT_PRIVILEGE_NAME };

      // Checks the single VApp.Import privilege on the one pool chosen in
      // buildComputeResourceDataObject.
      final boolean hasPrivilege = _authService.checkPrivileges(
               new ManagedObjectReference[] { crd.resourcePool }, privilegeIds);

      if (!hasPrivilege) {
         _logger.info("No VApp.Import privileges on resource pool!");
      }
      return hasPrivilege;
   }

   private boolean isImportVappAvailable(final ComputeResourceData crd)
            throws Exception {
      if (crd == null) {
         _logger.error("ComputeResourceData is null!");
         return false;
      }

      if (crd.resourcePool == null) {
         _logger.error("ComputeResourceData.resourcePool is null!");
         return false;
      }
      final String[] privileges = new String[] { IMPORT_VAPP_METHOD_NAME };
      // A true result is treated as ImportVApp being enabled on the pool. A false result hides the
      // command before any privilege check.
      final boolean isImportVappEnabled = _authService.checkDisabledOperations(
               new ManagedObjectReference[] { crd.resourcePool }, privileges);

      if (!isImportVappEnabled) {
         _logger.info("ImportVApp operation is disabled!");
         return false;
      }

      return true;
   }

   private boolean hostStateIsCorrect(final ManagedObjectReference target,
            final ComputeResourceData crd) {
      // Because this check runs first, a null crd makes the whole property false rather than true.
      if (crd == null) {
         _logger.error("ComputeResourceData is null!");
         return false;
      }

      if (!hasAtLeastOneHostConnected(crd)) {
         _logger.info("No hosts are in valid state!");
         return false;
      }

      // The non-DRS cluster check is applied only for a HostSystem target.
      if (ManagedObjectUtil.isOfType(target, HostSystem.class)) {
         // A null flag means no drsEnabled value was read, and it is not treated as non-DRS. For
         // example, if drsEnabled is false, the host's own connection state decides. If it is true
         // or absent, the host passes this step.
         final boolean isInNonDRSCluster = (crd.isClusterDrsEnabled != null)
                  && !crd.isClusterDrsEnabled;
         if (isInNonDRSCluster
                  && !isHostInNonDrsClusterInCorrectState(target)) {
            _logger.info("Host in non-DRS cluster is in invalid state!");
            return false;
         }
      }

      return true;
   }

   /**
    * Checks whether there is at least one connected host in the cluster or
    * when the target is a resource pool, whether it has at least one host. So
    * the connection state of individual hosts is not needed in deciding whether
    * at least one of the hosts is connected according to the definition above.
    * environmentBrowser is required as part of the ovfManager service API.
    * 
    * @param crd
    *           - ComputeResourceData
    */
   private boolean hasAtLeastOneHostConnected(final ComputeResourceData crd) {
      // A non-null environment browser on the queried compute resource is taken as proof of a
      // connected host. No per-host state is read.
      return crd.environmentBrowser != null;
   }

   private boolean isHostInNonDrsClusterInCorrectState(
            final ManagedObjectReference target) {
      final Object[] dataObjects = { target };
      final Collection<HostConnectionStateDataModel> dataModels = _dataFetchCommand
               .execute(HostConnectionStateDataModel.class, dataObjects);
      // Returns true on the first model that is connected and not in maintenance mode. An empty
      // collection gives false.
      for (final HostConnectionStateDataModel model : dataModels) {
         if (!model.inMaintenanceMode
                  && HostSystem.ConnectionState.connected
                           .equals(model.connectionState)) {
            return true;
         }
      }

      return false;
   }

   private ComputeResourceData getComputeResourceData(
            final ManagedObjectReference target) throws Exception {
      if (!targetIsValidType(target)) {
         _logger.error("target is of invalid type!");
         // The exception is caught in getDeployOvfAvailable, so an unsupported type makes the
         // property true.
         throw new IllegalArgumentException("target is of invalid type: "
                  + target.getType() + " !");
      }
      // Only the four types accepted by targetIsValidType reach this point, so one of the branches
      // in queryProperties applies.
      final PropertyValue[] propertiesData = queryProperties(target);
      final ComputeResourceData crd = buildComputeResourceDataObject(target,
               propertiesData);
      return crd;
   }

   private boolean targetIsValidType(final ManagedObjectReference target) {
      return ManagedObjectUtil.isOfType(target, ClusterComputeResource.class)
               || ManagedObjectUtil.isOfType(target, HostSystem.class)
               || ManagedObjectUtil.isOfType(target, ResourcePool.class)
               || ManagedObjectUtil.isOfType(target, VirtualApp.class);
   }

   private PropertyValue[] queryProperties(final ManagedObjectReference target)
            throws Exception {
      // A property data scheme is used to hold the properties for all object in
      // the hierarchy, {hostsystem->ClusterComputeResource -> ResourcePool ->
      // ResourcePool owner (ComputeResource)}
      PropertyValue[] propertiesData = null;

      // ClusterComputeResource
      if (ManagedObjectUtil.isOfType(target, ClusterComputeResource.class)) {
         // For a cluster, the properties are read from the target itself.
         propertiesData = queryPropertiesForCluster(target);
      }
      // HostSystem
      if (ManagedObjectUtil.isOfType(target, HostSystem.class)) {
         // Each matching branch replaces propertiesData. A target matching none of them would
         // leave it null.
         propertiesData = queryPropertiesForHost(target);
      }
      // ResourcePool or VirtualApp
      if (ManagedObjectUtil.isOfType(target, ResourcePool.class)
               || ManagedObjectUtil.isOfType(target, VirtualApp.class)) {
         // Both types share one query, so a target recognised as either type gets the same result.
         propertiesData = queryPropertiesForResourcePoolOrVapp(target);
      }

      return propertiesData;
   }

   private PropertyValue[] queryPropertiesForCluster(
            final ManagedObjectReference target) throws Exception {
      final String[] properties = new String[] { RESOURCE_POOL,
               ENVIRONMENT_BROWSER };
      final PropertyValue[] propertiesData = QueryUtil.getProperties(
               _dataService, target, properties);
      return propertiesData;
   }

   private PropertyValue[] queryPropertiesForHost(
            final ManagedObjectReference target) throws Exception {
      // drsEnabled is requested only here, so isClusterDrsEnabled stays null for every other
      // target type.
      final String[] properties = new String[] { RESOURCE_POOL, DRS_ENABLED,
               ENVIRONMENT_BROWSER };
      // Get properties for related object - host's parent cluster
      final PropertyValue[] propertiesData = QueryUtil
               .getPropertiesForRelatedObjects(_dataService, target,
                        PARENT_RELATIONSHIP, ClusterComputeResource.class
                                 .getSimpleName(), properties);
      return propertiesData;
   }

   private PropertyValue[] queryPropertiesForResourcePoolOrVapp(
            final ManagedObjectReference target) throws Exception {
      final String[] properties = new String[] { RESOURCE_POOL,
               ENVIRONMENT_BROWSER };
      // Here we need to get ComputeResource, that owns the ResourcePool.
      final PropertyValue[] propertiesData = QueryUtil
               .getPropertiesForRelatedObjects(_dataService, target,
                        OWNER_RELATIONSHIP, ComputeResource.class
                                 .getSimpleName(), properties);
      return propertiesData;
   }

   private ComputeResourceData buildComputeResourceDataObject(
            final ManagedObjectReference target,
            final PropertyValue[] propertiesData) {
      // A null array yields a null crd, which hostStateIsCorrect turns into false.
      if (propertiesData == null) {
         _logger.info("No ComputeResourceData was extracted with the given MOR!");
         return null;
      }

      // Properties missing from the result leave their fields null. A missing environment browser
      // fails the host check, and a missing resource pool fails both authorization checks.
      final ComputeResourceData crd = new ComputeResourceData();
      // Build the data module
      for (final PropertyValue pv : propertiesData) {
         // ClusterComputeResource property values
         if (RESOURCE_POOL.equals(pv.propertyName)) {
            if (ManagedObjectUtil.isOfType(target, ResourcePool.class)
                     || ManagedObjectUtil.isOfType(target, VirtualApp.class)) {
               // For a pool or vApp target, the target itself is the pool whose ImportVApp state
               // and privilege are checked, not the owner's resourcePool value.
               crd.resourcePool = target;
            } else {
               // For a cluster or host target, the pool is the cluster's resourcePool property
               // value.
               crd.resourcePool = (ManagedObjectReference) pv.value;
            }
         }
         // HostSystem related values
         if (DRS_ENABLED.equals(pv.propertyName)) {
            // The value is cast without a type check. A non-Boolean value would throw
            // ClassCastException, which getDeployOvfAvailable turns into true.
            crd.isClusterDrsEnabled = (Boolean) pv.value;
         }
         // Environment browser of the queried compute resource
         if (ENVIRONMENT_BROWSER.equals(pv.propertyName)) {
            crd.environmentBrowser = (ManagedObjectReference) pv.value;
         }
      }

      return crd;
   }
}
