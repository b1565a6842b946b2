/*
 * Stand-in for the management client host that loads the plug-in: the small in-memory inventory that the
 * host's services read. Each object has a type and value, parent and owner links, properties,
 * the privileges the user holds on it and its disabled methods; each server has a thumbprint, a
 * service URL, endpoints and its service instance content.
 */
package com.vmware.vise;

import com.vmware.vim.binding.vim.OvfManager;
import com.vmware.vim.binding.vim.ServiceDirectory.ServiceProtocol;
import com.vmware.vim.binding.vim.ServiceInstanceContent;
import com.vmware.vim.binding.vim.SessionManager;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Inventory {
   public static final class Entry {
      public final ManagedObjectReference moRef;
      public ManagedObjectReference parent;
      public ManagedObjectReference owner;
      public boolean rootFolder;
      public boolean vmFolder;
      public Object managedObject;
      public final Map<String, Object> properties = new HashMap<>();
      public final Set<String> privileges = new HashSet<>();
      public final Set<String> disabledMethods = new HashSet<>();

      Entry(ManagedObjectReference moRef) {
         this.moRef = moRef;
      }
   }

   public static final class Service {
      public String thumbprint;
      public String serviceUrl;
      public final Map<ServiceProtocol, String> endpoints = new EnumMap<>(ServiceProtocol.class);
      private final ServiceInstanceContent content;

      Service(ServiceInstanceContent content) {
         this.content = content;
      }

      public String getThumbprint() {
         return thumbprint;
      }

      public String getServiceUrl() {
         return serviceUrl;
      }

      public ServiceInstanceContent getServiceInstanceContent() {
         return content;
      }
   }

   private static final Map<ManagedObjectReference, Entry> OBJECTS = new HashMap<>();
   private static final Map<String, Service> SERVICES = new HashMap<>();

   private Inventory() {
   }

   public static synchronized Entry add(String type, String value, String serverGuid) {
      Entry entry = new Entry(new ManagedObjectReference(type, value, serverGuid));
      OBJECTS.put(entry.moRef, entry);
      return entry;
   }

   /**
    * Adds a server with its session manager and OVF manager.
    */
   public static synchronized Service addService(String serverGuid) {
      Entry sessionManager = add("SessionManager", "SessionManager", serverGuid);
      sessionManager.managedObject = new SessionManager();
      Entry ovfManager = add("OvfManager", "OvfManager", serverGuid);
      ovfManager.managedObject = new OvfManager();
      Service service = new Service(new ServiceInstanceContent(sessionManager.moRef, ovfManager.moRef));
      SERVICES.put(serverGuid, service);
      return service;
   }

   public static synchronized Entry get(ManagedObjectReference moRef) {
      Entry entry = OBJECTS.get(moRef);
      if (entry == null) {
         throw new IllegalArgumentException("No such object: " + moRef);
      }
      return entry;
   }

   public static synchronized Service getService(String serverGuid) {
      Service service = SERVICES.get(serverGuid);
      if (service == null) {
         throw new IllegalArgumentException("No such server: " + serverGuid);
      }
      return service;
   }

   public static synchronized void clear() {
      OBJECTS.clear();
      SERVICES.clear();
   }

   /**
    * True when the type name is the class's simple name or names one of its subtypes.
    */
   public static boolean isA(String type, Class<?> clazz) {
      if (clazz.getSimpleName().equals(type)) {
         return true;
      }
      try {
         return clazz.isAssignableFrom(Class.forName(clazz.getPackageName() + "." + type));
      } catch (ClassNotFoundException e) {
         return false;
      }
   }
}
