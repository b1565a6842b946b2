/*
 * Holds shared XML names: the xml:lang and xsi:nil attributes, and one QName per CIM resource
 * allocation setting data (RASD) element, all in a single namespace. Each is a QName, which
 * compares by namespace URI and local part and ignores the prefix. A document may therefore bind
 * any prefix to these namespaces and still match these names.
 */
package com.vmware.ovf;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * Defines the XML and CIM resource allocation names used in OVF.
 */
public class Constants {

   /**
    * The xml:lang attribute, in the namespace XML reserves for the xml prefix; it carries the
    * language of a text.
    */
   public static final QName XML_LANG_ATTR = new QName(XMLConstants.XML_NS_URI, "lang");
   /**
    * The xsi:nil attribute from the XML Schema instance namespace, which marks an element as
    * having no value.
    */
   public static final QName XSI_NIL_ATTR = new QName(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil");

   /**
    * Private namespace URI shared by every RASD name below, so changing it changes all of them
    * together. It has to match the namespace a descriptor binds to its rasd elements, or no lookup
    * by these names succeeds.
    */
   private static final String RASD_NS = "http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData";

   /**
    * One constant per RASD element follows, each built from the shared namespace and the element's
    * local name, spelled exactly as in the XML.
    */
   public static final QName RASD_ADDRESS = new QName(RASD_NS, "Address");
   public static final QName RASD_ADDRESS_ON_PARENT = new QName(RASD_NS, "AddressOnParent");
   public static final QName RASD_ALLOCATION_UNITS = new QName(RASD_NS, "AllocationUnits");
   public static final QName RASD_AUTOMATIC_ALLOCATION = new QName(RASD_NS, "AutomaticAllocation");
   public static final QName RASD_AUTOMATIC_DEALLOCATION = new QName(RASD_NS, "AutomaticDeallocation");
   public static final QName RASD_CAPTION = new QName(RASD_NS, "Caption");
   public static final QName RASD_CHANGEABLE_TYPE = new QName(RASD_NS, "ChangeableType");
   public static final QName RASD_CONFIGURATION_NAME = new QName(RASD_NS, "ConfigurationName");
   public static final QName RASD_CONNECTION = new QName(RASD_NS, "Connection");
   public static final QName RASD_CONSUMER_VISIBILITY = new QName(RASD_NS, "ConsumerVisibility");
   public static final QName RASD_DESCRIPTION = new QName(RASD_NS, "Description");
   public static final QName RASD_ELEMENT_NAME = new QName(RASD_NS, "ElementName");
   public static final QName RASD_GENERATION = new QName(RASD_NS, "Generation");
   public static final QName RASD_HOST_RESOURCE = new QName(RASD_NS, "HostResource");
   public static final QName RASD_INSTANCE_ID = new QName(RASD_NS, "InstanceID");
   public static final QName RASD_LIMIT = new QName(RASD_NS, "Limit");
   public static final QName RASD_MAPPING_BEHAVIOR = new QName(RASD_NS, "MappingBehavior");
   public static final QName RASD_OTHER_RESOURCE_TYPE = new QName(RASD_NS, "OtherResourceType");
   public static final QName RASD_PARENT = new QName(RASD_NS, "Parent");
   public static final QName RASD_POOL_ID = new QName(RASD_NS, "PoolID");
   public static final QName RASD_RESERVATION = new QName(RASD_NS, "Reservation");
   public static final QName RASD_RESOURCE_SUB_TYPE = new QName(RASD_NS, "ResourceSubType");
   public static final QName RASD_RESOURCE_TYPE = new QName(RASD_NS, "ResourceType");
   public static final QName RASD_VIRTUAL_QUANTITY = new QName(RASD_NS, "VirtualQuantity");
   public static final QName RASD_VIRTUAL_QUANTITY_UNITS = new QName(RASD_NS, "VirtualQuantityUnits");
   public static final QName RASD_WEIGHT = new QName(RASD_NS, "Weight");
}
