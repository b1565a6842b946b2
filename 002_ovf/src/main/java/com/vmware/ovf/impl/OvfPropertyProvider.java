package com.vmware.ovf.impl;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.util.OvfServiceUtil;
import com.vmware.vim.binding.vim.OvfManager;
import com.vmware.vim.binding.vim.ServiceDirectory;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.data.query.PropertyProviderBean;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.commons.ManagedObjectUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.commons.VcServiceUtil;
import com.vmware.vise.vim.commons.VimSessionUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link PropertyProviderBean} providing OVF related properties
 */
public class OvfPropertyProvider implements PropertyProviderBean {

   private static final Log _logger = LogFactory.getLog(OvfPropertyProvider.class);

   @type("ClusterComputeResource,HostSystem,ResourcePool,VirtualApp,VirtualMachine")
   public String getSslThumbprintForOvfTool(final ManagedObjectReference moRef) throws MethodFault, OvfException {
      if (moRef == null) {
         _logger.error("moRef is null");
         throw MixedUtil.getInvalidEntityFault();
      }
      // Declared outside the try so that the catch can log it. It stays null if getServerGuid
      // itself throws.
      String serviceGuid = null;
      try {
         serviceGuid = moRef.getServerGuid();
         return VimSessionUtil.getService(serviceGuid).getThumbprint();
      } catch (final Exception e) {
         final String guidStr = (serviceGuid == null ? "null" : serviceGuid);
         _logger.error("Unable to get service thumbprint. moRef=" + moRef + ", serviceGuid=" + guidStr, e);

         final String errMsg = OvfServiceUtil.getLocalizedString("error.sslThumbprint");

         throw new OvfException(errMsg, e);
      }
   }

   @type("ClusterComputeResource,HostSystem,ResourcePool,VirtualApp,VirtualMachine")
   public String getViSessionTicket(final ManagedObjectReference moRef) throws MethodFault, OvfException {
      if (moRef == null) {
         _logger.error("moRef is null");
         throw MixedUtil.getInvalidEntityFault();
      }
      String serviceGuid = null;
      try {
         serviceGuid = moRef.getServerGuid();
         // The SessionManager reference comes from the service instance content of the server that
         // owns moRef.
         final SessionManager session = (SessionManager) ManagedObjectUtil.getManagedObject(VimSessionUtil.getService(serviceGuid).getServiceInstanceContent().getSessionManager());
         // acquireCloneTicket returns a one-time ticket that another client can use to clone the
         // current session.
         return session.acquireCloneTicket();
      } catch (final Exception e) {
         final String guidStr = (serviceGuid == null ? "null" : serviceGuid);
         _logger.error("Unable to acquire clone ticket. moRef=" + moRef + ", serviceGuid=" + guidStr, e);

         final String errMsg = OvfServiceUtil.getLocalizedString("error.viSessionTicket");

         throw new OvfException(errMsg, e);
      }
   }

   @type("ClusterComputeResource,HostSystem,ResourcePool,VirtualApp,VirtualMachine")
   public String getViLocator(final ManagedObjectReference moRef) throws MethodFault, OvfException {
      if (moRef == null) {
         _logger.error("moRef is null");
         throw MixedUtil.getInvalidEntityFault();
      }
      try {
         // Joins the resolved server host name with the reference's type and value into a locator
         // string.
         return OvfPropertyProvider.getViLocator(getVcHost(moRef), moRef);
      } catch (final Exception e) {
         _logger.error("Unable to get VI locator. moRef=" + moRef, e);

         final String errMsg = OvfServiceUtil.getLocalizedString("error.viLocator");

         throw new OvfException(errMsg, e);
      }
   }

   @type("VirtualApp,VirtualMachine")
   public boolean getHasImageFiles(final ManagedObjectReference moRef) throws MethodFault, OvfException {
      if (moRef == null) {
         _logger.error("moRef is null");
         throw MixedUtil.getInvalidEntityFault();
      }
      try {
         final OvfManager ovfManager = (OvfManager) ManagedObjectUtil.getManagedObject(VimSessionUtil.getService(moRef.getServerGuid()).getServiceInstanceContent().getOvfManager());
         // Default, empty parameters are passed. Only includeImageFiles is read from the created
         // descriptor.
         final OvfManager.CreateDescriptorParams params = new OvfManager.CreateDescriptorParams();
         final OvfManager.CreateDescriptorResult descriptor = ovfManager.createDescriptor(moRef, params);
         return descriptor.includeImageFiles;
      } catch (final Exception e) {
         _logger.error("Unable to get includeImageFiles boolean. moRef=" + moRef, e);
         final String errMsg = OvfServiceUtil.getLocalizedString("error.hasImageFiles");
         throw new OvfException(errMsg, e);
      }
   }

   /**
    * Returns the host name of the VC server
    * 
    * @param mor
    *           - the vim object reference
    * @return vc host
    */
   private static String getVcHost(final ManagedObjectReference mor) throws URISyntaxException {
      final String serviceUrl = VimSessionUtil.getService(mor.getServerGuid()).getServiceUrl();
      // Only the host part of the service URL is kept. The scheme, port and path are dropped.
      String host = new URI(serviceUrl).getHost();
      _logger.info("Got VC host: " + host + " for moref: " + mor.toString());

      // If the service URL points to localhost, try to get the VC host from
      // the VIM API service endpoint instead
      if (MixedUtil.isLocalhost(host)) {
         _logger.info("Host from service URL: " + serviceUrl + " is localhost. Trying VIM API service endpoint");
         final ServiceDirectory.ServiceEndpoint endpoint = VcServiceUtil.getServiceEndpoint(mor.getServerGuid(),
                  ServiceDirectory.ServiceProtocol.vimApi, null);
         // When no endpoint is found, the localhost host name from the service URL is returned
         // unchanged.
         if (endpoint != null) {
            host = URI.create(endpoint.url).getHost();
            _logger.info("Got VC host: " + host + " from VIM API service endpoint");
         }
      }

      return host;
   }

   /**
    * Returns the VI locator for input host and mor
    * 
    * @param host
    *           - VC host
    * @param mor
    *           - the vim object reference
    * @return VI locator
    */
   private static String getViLocator(final String host, final ManagedObjectReference mor) {
      final StringBuffer locator = new StringBuffer("vi://");

      locator.append(host);
      locator.append("/?moref=vim.");
      locator.append(mor.getType());
      locator.append(":");
      locator.append(mor.getValue());
      return locator.toString();
   }
}
