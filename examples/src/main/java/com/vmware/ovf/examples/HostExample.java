/*
 * Acts as the client host for the plug-in. It first makes current a web application context whose
 * trust store holds the publisher certificate, before any provider is created. It then builds an
 * inventory with parent links from the root folder down and creates both property providers. For
 * each object it calls every annotated getter that applies to the object's type and prints the
 * value or the failure message. Finally it parses the signed package's manifest and certificate
 * and prints the outcome of the signature, chain and trust checks.
 */
package com.vmware.ovf.examples;

import com.vmware.ovf.Manifest;
import com.vmware.ovf.OvfCertificate;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.VmwRootCertificates;
import com.vmware.ovf.impl.DeployOvfPropertyProvider;
import com.vmware.ovf.impl.OvfPropertyProvider;
import com.vmware.vcde.common.services.ssl.VSphereKeyStore;
import com.vmware.vim.binding.vim.HostSystem;
import com.vmware.vim.binding.vim.ServiceDirectory.ServiceProtocol;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vise.Inventory;
import com.vmware.vise.data.query.DataService;
import com.vmware.vise.data.query.PropertyProviderBean;
import com.vmware.vise.data.query.commands.DataFetchCommand;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.security.AuthorizationService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.List;

import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Does the management client host's part for the plug-in: sets up the client's web application
 * context with its trust store, fills the stand-in inventory, creates the property providers and
 * prints every property each one offers for each object. Then it checks a signed package whose
 * publisher the trust store holds.
 */
public class HostExample {
   private static final String GUID = "server-1";

   public static void main(String[] args) throws Exception {
      // Exit status 2 marks wrong usage. args[0] is the manifest and args[1] the certificate,
      // which feeds both the trust store and the package check.
      if (args.length != 2) {
         System.err.println("usage: HostExample <package.mf> <package.cert>");
         System.exit(2);
      }
      startWebApplicationContext(args[1]);

      Inventory.Service service = Inventory.addService(GUID);
      service.thumbprint = "AB:CD:EF:01:23:45:67:89:AB:CD:EF:01:23:45:67:89:AB:CD:EF:01";
      // The service URL is localhost while a vimApi endpoint is registered, so, as the provider
      // tests show, the printed viLocator uses the endpoint's host.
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
      // The host is in maintenance mode and sits in the non-DRS cluster, so its deployOvfAvailable
      // prints false.
      host.properties.put("inMaintenanceMode", true);
      host.properties.put("connectionState", HostSystem.ConnectionState.connected);

      Inventory.Entry vm = Inventory.add("VirtualMachine", "vm-1", GUID);
      vm.parent = vmFolder.moRef;
      vm.properties.put("hasImageFiles", true);

      // Both providers are asked about every object; printProperties filters by annotation, so a
      // provider with no getter for a type prints nothing for it.
      List<PropertyProviderBean> providers = Arrays.asList(new OvfPropertyProvider(),
            new DeployOvfPropertyProvider(new AuthorizationService(), new DataFetchCommand(), new DataService()));
      for (Inventory.Entry entry : Arrays.asList(rootFolder, datacenter, vmFolder, drsCluster, resourcePool,
            vApp, plainCluster, host, vm)) {
         System.out.println(entry.moRef.getType() + " " + entry.moRef.getValue() + ":");
         for (PropertyProviderBean provider : providers) {
            printProperties(provider, entry.moRef);
         }
      }
      checkSignedPackage(Path.of(args[0]), Path.of(args[1]));
   }

   /**
    * Makes current a web application context whose "vsphereKeyStore" bean holds the client's trust
    * store: one self-signed certificate, the publisher's, read from the package's .cert file.
    */
   private static void startWebApplicationContext(String certFile) throws Exception {
      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with a null stream starts an empty key store, and a KeyStore must be loaded before
      // setCertificateEntry can be used.
      trustStore.load(null, null);
      try (InputStream in = new FileInputStream(certFile)) {
         // The certificate is stored as a trusted entry under the alias "publisher".
         // generateCertificate reads only the first certificate in the file.
         trustStore.setCertificateEntry("publisher", CertificateFactory.getInstance("X.509").generateCertificate(in));
      }
      GenericWebApplicationContext context = new GenericWebApplicationContext();
      context.registerBean("vsphereKeyStore", VSphereKeyStore.class, () -> new VSphereKeyStore(trustStore));
      // ContextLoader refreshes the context against a mock servlet context and records it as the
      // current web application context, where the "vsphereKeyStore" bean can then be looked up.
      new ContextLoader(context).initWebApplicationContext(new MockServletContext());
   }

   private static void checkSignedPackage(Path manifestFile, Path certFile) throws IOException {
      // The regex strips only a trailing lowercase ".mf", so "app.mf" gives "app" while "app.MF"
      // stays whole. The certificate parser receives this base name.
      String basename = manifestFile.getFileName().toString().replaceFirst("[.]mf$", "");
      OvfResult<Manifest> manifest = Manifest.parse(manifestFile.toString(), Files.readAllBytes(manifestFile));
      OvfResult<OvfCertificate> certificate = OvfCertificate.parse(basename, Files.readAllBytes(certFile));
      System.out.println("Signed package " + basename + ":");
      // The checks below need both parsed results, so any parse error prints both issue lists and
      // ends the check here.
      if (manifest.hasErrors() || certificate.hasErrors()) {
         printIssues("manifest", manifest);
         printIssues("certificate", certificate);
         return;
      }
      // Runs three separate checks: the certificate's signature over the manifest, the certificate
      // chain on its own, and that chain against the root certificates from VmwRootCertificates.
      printIssues("signature", certificate.getResult().validateSignature(manifest.getResult()));
      printIssues("certificate chain", certificate.getResult().validateCertificateChain());
      printIssues("trust", certificate.getResult().validateCertificateChainAgainst(VmwRootCertificates.getCertificates()));
   }

   /**
    * Prints "ok" or each error with its text.
    */
   private static void printIssues(String check, OvfResult<?> result) {
      // Only errors are printed; any warnings in the result are left out.
      if (!result.hasErrors()) {
         System.out.println("  " + check + ": ok");
      }
      for (OvfIssue issue : result.getErrors()) {
         System.out.println("  " + check + ": " + issue.getLocalizedMessage());
      }
   }

   /**
    * Places the cluster under the datacenter and its root pool under the cluster, with the same
    * names and properties as the test helper; "domain-c2" gives the pool "resgroup-domain-c2".
    */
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
      // getMethods also returns inherited public methods; those without the type annotation, such
      // as Object's, are skipped.
      for (Method method : provider.getClass().getMethods()) {
         type types = method.getAnnotation(type.class);
         // The annotation value is split on commas, and each name is compared exactly, without
         // trimming.
         if (types == null || !Arrays.asList(types.value().split(",")).contains(moRef.getType())) {
            continue;
         }
         // The property name drops the first three characters and lowercases the next one, so
         // getDeployOvfAvailable prints as deployOvfAvailable.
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
