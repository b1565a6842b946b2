/*
 * Supplies namespace-qualified QName values for OVF envelope elements and attributes in two schema
 * versions, and records per thread which version the current work uses. The abstract Ovf fixes one
 * accessor for each name plus a namespace test. Ovf1 and Ovf2 each join the shared local-name
 * strings declared here with their own namespace URI into static QName constants, and return those
 * from the accessors. A caller takes a version's single instance from getInstance and calls
 * setupContext on it; code later on the same thread calls getContext and asks the result for the
 * QName it needs, and clearContext ends that choice. The ThreadLocal slot is the only mutable
 * state; every QName is a static final built once when its class is initialised.
 */
package com.vmware.ovf;

import javax.xml.namespace.QName;

/**
 * This abstract class encapsulates the QName objects
 * for each version of the OVF schema.
 */
public abstract class Ovf {
   
   /*
    * This is a static ThreadLocal holding on to the Ovf object
    * that is currently active for a particular thread.
    */
   private static ThreadLocal<Ovf> _context = new ThreadLocal<Ovf>();
   
   /*
    * Sets the current Ovf object for a particular thread context.
    */
   public void setupContext() {
      // This is an instance method, so a version is chosen by calling it on that version's
      // singleton, for example Ovf2.getInstance().setupContext(). After that,
      // Ovf.getContext().diskSection() on the same thread yields the DiskSection QName in the
      // version 2 namespace. It replaces any earlier value for this thread only. Other threads
      // keep their own slot, including threads this one starts later, because a plain ThreadLocal
      // is not inherited.
      _context.set( this );
   }
   
   /*
    * Retrieves the Ovf object for the current active thread context.
    */
   public static Ovf getContext() {
      // Reads the calling thread's slot without creating anything. It returns null when
      // setupContext has not run on this thread, or when clearContext has run since, because the
      // ThreadLocal is built with no initial value. A chained call such as getContext().envelope()
      // then throws NullPointerException, so setupContext must come first on every thread that
      // reaches such code.
      return _context.get();
   }
   
   /*
    * Clears the current active context for a thread.
    */
   public static void clearContext() {
      // Static, so it clears whichever version the thread holds. Removing the entry matters on
      // pooled threads: without it, the next task run on the same thread gets the previous task's
      // Ovf from getContext and receives that version's QNames. Placing this call in a finally
      // block after setupContext keeps an exception from skipping it.
      _context.remove();
   }
   
   // CHECKSTYLE:OFF
   
   // Top level metadata elements
   public static final String ENVELOPE = "Envelope";
   /**
    * These are local parts only, with no namespace; Ovf1 and Ovf2 join each one with their
    * NAMESPACE_URI, so one string here names the element in both versions. They are compile-time
    * String constants, so code that reads them gets the literal copied in, and such a read does
    * not by itself start initialisation of Ovf.
    */
   public static final String FILE = "File";
   public static final String INFO = "Info";
   public static final String MSG = "Msg";
   public static final String NAME = "Name";
   public static final String REFERENCES = "References";
   public static final String STRINGS = "Strings";
   /**
    * VirtualSystem and VirtualSystemCollection are separate local names. Matching compares whole
    * strings, so a QName for one never equals the other, even though one name starts with the
    * other.
    */
   public static final String VIRTUAL_SYSTEM = "VirtualSystem";
   public static final String VIRTUAL_SYSTEM_COLLECTION = "VirtualSystemCollection";

   // Section elements
   public static final String ANNOTATION_SECTION = "AnnotationSection";
   /**
    * Section element names. Both Ovf1 and Ovf2 turn every one of these into a QName. The extra
    * section names that only Ovf2 declares are written there as literals and have no string or
    * accessor here.
    */
   public static final String DEPLOYMENT_OPTION_SECTION = "DeploymentOptionSection";
   public static final String DISK_SECTION = "DiskSection";
   public static final String EULA_SECTION = "EulaSection";
   public static final String INSTALL_SECTION = "InstallSection";
   public static final String NETWORK_SECTION = "NetworkSection";
   public static final String OPERATING_SYSTEM_SECTION = "OperatingSystemSection";
   public static final String PRODUCT_SECTION = "ProductSection";
   public static final String RESOURCE_ALLOCATION_SECTION = "ResourceAllocationSection";
   public static final String STARTUP_SECTION = "StartupSection";
   public static final String VIRTUAL_HARDWARE_SECTION = "VirtualHardwareSection";

   // Miscellaneaous elements
   public static final String ANNOTATION = "Annotation";
   /**
    * Names of elements nested inside the sections. The order here is free, since every name is
    * reached through its own accessor and never by position.
    */
   public static final String APP_URL = "AppUrl";
   public static final String CATEGORY = "Category";
   public static final String CONFIGURATION = "Configuration";
   public static final String DESCRIPTION = "Description";
   public static final String DISK = "Disk";
   public static final String FULL_VERSION = "FullVersion";
   public static final String ICON = "Icon";
   public static final String ITEM = "Item";
   public static final String LABEL = "Label";
   public static final String LICENSE = "License";
   public static final String NETWORK = "Network";
   public static final String PRODUCT = "Product";
   public static final String PRODUCT_URL = "ProductUrl";
   public static final String PROPERTY = "Property";
   public static final String SYSTEM = "System";
   public static final String VALUE = "Value";
   public static final String VENDOR = "Vendor";
   public static final String VENDOR_URL = "VendorUrl";
   public static final String VERSION = "Version";

   // Attribute definitions
   public static final String BOUND_ATTR = "bound";
   /**
    * Attribute local names. Ovf1 and Ovf2 place these in their OVF namespace too. Under the XML
    * namespaces rules an attribute written without a prefix has no namespace, so the resulting
    * QNames match only attributes whose prefix is bound to that namespace, and contains returns
    * false for an unprefixed attribute.
    */
   public static final String CAPACITY_ATTR = "capacity";
   public static final String CAPACITY_ALLOCATION_UNITS_ATTR = "capacityAllocationUnits";
   public static final String CLASS_ATTR = "class";
   public static final String COMPRESSION_ATTR = "compression";
   /**
    * Lowercase twin of CONFIGURATION. Worked through: Ovf1 builds a QName with local part
    * Configuration from that constant and one with local part configuration from this one.
    * QName.equals compares namespace and local part with exact, case-sensitive string equality, so
    * the two are unequal, and an element test can never be satisfied by the attribute name or the
    * reverse. VALUE and VALUE_ATTR, NAME and NAME_ATTR, and VERSION and VERSION_ATTR split the
    * same way.
    */
   public static final String CONFIGURATION_ATTR = "configuration";
   public static final String CHUNKSIZE_ATTR = "chunkSize";
   public static final String DEFAULT_ATTR = "default";
   public static final String DISK_ID_ATTR = "diskId";
   public static final String FILE_REF_ATTR = "fileRef";
   public static final String FORMAT_ATTR = "format";
   public static final String HEIGHT_ATTR = "height";
   public static final String HREF_ATTR = "href";
   public static final String ID_ATTR = "id";
   public static final String INITIAL_BOOT_STOP_DELAY_ATTR = "initialBootStopDelay";
   public static final String INSTANCE_ATTR = "instance";
   public static final String KEY_ATTR = "key";
   public static final String MIME_TYPE_ATTR = "mimeType";
   public static final String MSGID_ATTR = "msgid";
   public static final String NAME_ATTR = "name";
   public static final String ORDER_ATTR = "order";
   public static final String PARENT_REF_ATTR = "parentRef";
   public static final String PASSWORD_ATTR = "password";
   public static final String POPULATED_SIZE_ATTR = "populatedSize";
   public static final String QUALIFIERS_ATTR = "qualifiers";
   public static final String REQUIRED_ATTR = "required";
   public static final String SIZE_ATTR = "size";
   public static final String START_ACTION_ATTR = "startAction";
   public static final String START_DELAY_ATTR = "startDelay";
   public static final String STOP_ACTION_ATTR = "stopAction";
   public static final String STOP_DELAY_ATTR = "stopDelay";
   public static final String TRANSPORT_ATTR = "transport";
   public static final String TYPE_ATTR = "type";
   public static final String USER_CONFIGURABLE_ATTR = "userConfigurable";
   public static final String VALUE_ATTR = "value";
   public static final String VERSION_ATTR = "version";
   /**
    * The constant's name and its string differ. The string, waitingForGuest, becomes the local
    * part of the QName that waitForGuestAttr returns in both versions, so matching follows the
    * string and not the field name.
    */
   public static final String WAIT_FOR_GUEST_ATTR = "waitingForGuest";
   public static final String WIDTH_ATTR = "width";
   // CHECKSTYLE:ON
   
   /**
    * Checks to see if the passed QName is one that this
    * Ovf object represents.
    * 
    * @param qn the test QName.
    * @return true if the qname represents this type of OVF, false otherwise.
    */
   public abstract boolean contains( QName qn );
   
   // Top level metadata elements
   /**
    * OVF 1: Envelope, OVF 2: Envelope
    */
   public abstract QName envelope();

   /**
    * OVF 1: File, OVF 2: File
    */
   public abstract QName file();

   /**
    * OVF 1: Info, OVF 2: Info
    */
   public abstract QName info();

   /**
    * OVF 1: Msg, OVF 2: Msg
    */
   public abstract QName msg();

   /**
    * OVF 1: Name, OVF 2: Name
    */
   public abstract QName name();

   /**
    * OVF 1: References, OVF 2: References
    */
   public abstract QName references();

   /**
    * OVF 1: Strings, OVF 2:Strings
    */
   public abstract QName strings();

   /**
    * OVF 1: VirtualSystem, OVF 2: VirtualSystem
    */
   public abstract QName virtualSystem();

   /**
    * OVF 1: VirtualSystemCollection, OVF 2: VirtualSystemCollection
    */
   public abstract QName virtualSystemCollection();

   // Section elements
   /**
    * OVF 1: AnnotationSection, OVF 2: AnnotationSection
    */
   public abstract QName annotationSection();

   /**
    * OVF 1: DeploymentOptionSection, OVF 2: DeploymentOptionSection
    */
   public abstract QName deploymentOptionSection();

   /**
    * OVF 1: DiskSection, OVF 2: DiskSection
    */
   public abstract QName diskSection();

   /**
    * OVF 1: EulaSection, OVF 2: EulaSection
    */
   public abstract QName eulaSection();

   /**
    * OVF 1: InstallSection, OVF 2: InstallSection
    */
   public abstract QName installSection();

   /**
    * OVF 1: NetworkSection, OVF 2: NetworkSection
    */
   public abstract QName networkSection();

   /**
    * OVF 1: OperatingSystemSection, OVF 2: OperatingSystemSection
    */
   public abstract QName operatingSystemSection();

   /**
    * OVF 1: ProductSection, OVF 2:ProductSection
    */
   public abstract QName productSection();

   /**
    * OVF 1: ResourceAllocationSection, OVF 2: ResourceAllocationSection
    */
   public abstract QName resourceAllocationSection();

   /**
    * OVF 1: StartupSection, OVF 2: StartupSection
    */
   public abstract QName startupSection();

   /**
    * OVF 1: VirtualHardwareSection, OVF 2: VirtualHardwareSection
    */
   public abstract QName virtualHardwareSection();

   // Miscellaneaous elements
   /**
    * OVF 1: Annotation, OVF 2: Annotation
    */
   public abstract QName annotation();

   /**
    * OVF 1: AppUrl, OVF 2: AppUrl
    */
   public abstract QName appUrl();

   /**
    * OVF 1: Configuration, OVF 2: Configuration
    */
   public abstract QName configuration();

   /**
    * OVF 1: Category, OVF 2: Category
    */
   public abstract QName category();

   /**
    * OVF 1: Description, OVF 2: Description
    */
   public abstract QName description();

   /**
    * OVF 1: Disk, OVF 2: Disk
    */
   public abstract QName disk();

   /**
    * OVF 1: FullVersion, OVF 2: FullVersion
    */
   public abstract QName fullVersion();

   /**
    * OVF 1: Icon, OVF 2: Icon
    */
   public abstract QName icon();

   /**
    * OVF 1: Item, OVF 2: Item
    */
   public abstract QName item();

   /**
    * OVF 1: Label, OVF 2: Label
    */
   public abstract QName label();

   /**
    * OVF 1: License, OVF 2: License
    */
   public abstract QName license();

   /**
    * OVF 1: Network, OVF 2: Network
    */
   public abstract QName network();

   /**
    * OVF 1: Product, OVF 2: Product
    */
   public abstract QName product();

   /**
    * OVF 1: ProductUrl, OVF 2: ProductUrl
    */
   public abstract QName productUrl();

   /**
    * OVF 1: Property, OVF 2: Property
    */
   public abstract QName property();

   /**
    * OVF 1: System, OVF 2: System
    */
   public abstract QName system();

   /**
    * OVF 1: Value, OVF 2: Value
    */
   public abstract QName value();

   /**
    * OVF 1: Vendor, OVF 2: Vendor
    */
   public abstract QName vendor();

   /**
    * OVF 1: VendorUrl, OVF 2: VendorUrl
    */
   public abstract QName vendorUrl();

   /**
    * OVF 1: Version, OVF 2: Version
    */
   public abstract QName version();

   // Attribute definitions
   /**
    * OVF 1: bound, OVF 2: bound
    */
   public abstract QName boundAttr();

   /**
    * OVF 1: capacity, OVF 2: capacity
    */
   public abstract QName capacityAttr();

   /**
    * OVF 1: capacityAllocationUnits, OVF 2: capacityAllocationUnits
    */
   public abstract QName capacityAllocationUnitsAttr();
   
   /**
    * OVF 1: class, OVF 2: class
    */
   public abstract QName classAttr();
   
   /**
    * OVF 1: compression, OVF 2: compression
    */
   public abstract QName compressionAttr();

   /**
    * OVF 1: configuration, OVF 2: configuration
    */
   public abstract QName configurationAttr();
   
   /**
    * OVF 1: chunkSize, OVF 2: chunkSize
    */
   public abstract QName chunkSizeAttr();
   
   /**
    * OVF 1: default, OVF 2: default
    */
   public abstract QName defaultAttr();
   
   /**
    * OVF 1: height, OVF 2: height
    */
   public abstract QName heightAttr();

   /**
    * OVF 1: initialBootStopDelay, OVF 2: initialBootStopDelay
    */
   public abstract QName initialBootStopDelayAttr();

   /**
    * OVF 1: diskId, OVF 2: diskId
    */
   public abstract QName diskIdAttr();

   /**
    * OVF 1: fileRef, OVF 2: fileRef
    */
   public abstract QName fileRefAttr();

   /**
    * OVF 1: format, OVF 2: format
    */
   public abstract QName formatAttr();
   
   /**
    * OVF 1: href, OVF 2: href
    */
   public abstract QName hrefAttr();

   /**
    * OVF 1: id, OVF 2: id
    */
   public abstract QName idAttr();
   
   /**
    * OVF 1: instance, OVF 2: instance
    */
   public abstract QName instanceAttr();
   
   /**
    * OVF 1: key, OVF 2: key
    */
   public abstract QName keyAttr();
   
   /**
    * OVF 1: mimeType, OVF 2: mimeType
    */
   public abstract QName mimeTypeAttr();
   
   /**
    * OVF 1: msgid, OVF 2: msgid
    */
   public abstract QName msgidAttr();
   
   /**
    * OVF 1: name, OVF 2: name
    */
   public abstract QName nameAttr();
   
   /**
    * OVF 1: order, OVF 2: order
    */
   public abstract QName orderAttr();
   
   /**
    * OVF 1: parentRef, OVF 2: parentRef
    */
   public abstract QName parentRefAttr();
   
   /**
    * OVF 1: password, OVF 2: password
    */
   public abstract QName passwordAttr();
   
   /**
    * OVF 1: populatedSize, OVF 2: populatedSize
    */
   public abstract QName populatedSizeAttr();
   
   /**
    * OVF 1: qualifiers, OVF 2: qualifiers
    */
   public abstract QName qualifiersAttr();
   
   /**
    * OVF 1: required, OVF 2: required
    */
   public abstract QName requiredAttr();
   
   /**
    * OVF 1: size, OVF 2: size
    */
   public abstract QName sizeAttr();
   
   /**
    * OVF 1: startAction, OVF 2: startAction
    */
   public abstract QName startActionAttr();
   
   /**
    * OVF 1: startDelay, OVF 2: startDelay
    */
   public abstract QName startDelayAttr();
   
   /**
    * OVF 1: stopAction, OVF 2: stopAction
    */
   public abstract QName stopActionAttr();
   
   /**
    * OVF 1: stopDelay, OVF 2: stopDelay
    */
   public abstract QName stopDelayAttr();
   
   /**
    * OVF 1: transport, OVF 2: transport
    */
   public abstract QName transportAttr();

   /**
    * OVF 1: type, OVF 2: type
    */
   public abstract QName typeAttr();
   
   /** 
    * OVF 1: userConfigurable, OVF 2: userConfigurable
    */
   public abstract QName userConfigurableAttr();
   
   /**
    * OVF 1: value, OVF 2: value
    */
   public abstract QName valueAttr();
   
   /**
    * OVF 1: version, OVF 2: version
    */
   public abstract QName versionAttr();
   
   /**
    * OVF 1: waitingForGuest, OVF 2: waitingForGuest
    */
   public abstract QName waitForGuestAttr();
   
   /**
    * OVF 1: width, OVF 2: width
    */
   public abstract QName widthAttr();
   
   /**
    * QName implementation for OVF 1 metadata.
    */
   public static class Ovf1 extends Ovf {
      /**
       * Namespace of every QName in Ovf1 and the only value contains compares against. Changing it
       * moves all Ovf1 names at once; it is what keeps them apart from Ovf2, whose URI differs.
       */
      public static final String NAMESPACE_URI =
         "http://schemas.dmtf.org/ovf/envelope/1";

      /**
       * Inside Ovf1 this QName field hides the inherited String field of the same name, so the
       * initialiser writes Ovf.ENVELOPE to reach the local name; an unqualified ENVELOPE here
       * means the QName. Every constant below follows the same pattern. The third argument is the
       * prefix, which QName.equals ignores, so a parsed element written as ovf:Envelope, or with
       * any other prefix bound to this namespace, equals ENVELOPE.
       */
      public static final QName ENVELOPE =
          new QName(NAMESPACE_URI, Ovf.ENVELOPE, "");

      /**
       * Outside code gets this QName as Ovf1.FILE and the string File as Ovf.FILE. The two share a
       * simple name but have different types, so the qualifier or import a line uses decides which
       * one it gets.
       */
      public static final QName FILE =
          new QName(NAMESPACE_URI, Ovf.FILE, "");

      public static final QName INFO =
          new QName(NAMESPACE_URI, Ovf.INFO, "");
      
      public static final QName MSG =
         new QName( NAMESPACE_URI, Ovf.MSG, "" );
      
      public static final QName NAME =
         new QName( NAMESPACE_URI, Ovf.NAME, "" );

      public static final QName REFERENCES =
         new QName( NAMESPACE_URI, Ovf.REFERENCES, "" );
      
      public static final QName STRINGS =
         new QName( NAMESPACE_URI, Ovf.STRINGS, "" );

      public static final QName VIRTUAL_SYSTEM =
         new QName( NAMESPACE_URI, Ovf.VIRTUAL_SYSTEM, "" );

      public static final QName VIRTUAL_SYSTEM_COLLECTION =
         new QName( NAMESPACE_URI, Ovf.VIRTUAL_SYSTEM_COLLECTION, "" );

      /**
       * Sections, top-level elements and attributes all share one namespace, so contains cannot
       * tell a section from any other Ovf1 name. Only equality against a specific constant does
       * that.
       */
      public static final QName ANNOTATION_SECTION =
         new QName( NAMESPACE_URI, Ovf.ANNOTATION_SECTION, "" );

      public static final QName DEPLOYMENT_OPTION_SECTION =
         new QName( NAMESPACE_URI, Ovf.DEPLOYMENT_OPTION_SECTION, "" );

      public static final QName DISK_SECTION =
         new QName( NAMESPACE_URI, Ovf.DISK_SECTION, "" );
      
      public static final QName EULA_SECTION =
         new QName( NAMESPACE_URI, Ovf.EULA_SECTION, "" );
      
      public static final QName INSTALL_SECTION =
         new QName( NAMESPACE_URI, Ovf.INSTALL_SECTION, "" );
      
      public static final QName NETWORK_SECTION =
         new QName( NAMESPACE_URI, Ovf.NETWORK_SECTION, "" );
      
      public static final QName OPERATING_SYSTEM_SECTION =
         new QName( NAMESPACE_URI, Ovf.OPERATING_SYSTEM_SECTION, "" );

      public static final QName PRODUCT_SECTION =
         new QName( NAMESPACE_URI, Ovf.PRODUCT_SECTION, "" );

      public static final QName RESOURCE_ALLOCATION_SECTION =
         new QName( NAMESPACE_URI, Ovf.RESOURCE_ALLOCATION_SECTION, "" );

      public static final QName STARTUP_SECTION =
         new QName( NAMESPACE_URI, Ovf.STARTUP_SECTION, "" );

      public static final QName VIRTUAL_HARDWARE_SECTION =
         new QName( NAMESPACE_URI, Ovf.VIRTUAL_HARDWARE_SECTION, "" );

      /**
       * QName instances are immutable, so these static fields can be shared by all threads without
       * locking. The per-thread context in Ovf chooses between whole versions, not between
       * individual names.
       */
      public static final QName ANNOTATION =
         new QName( NAMESPACE_URI, Ovf.ANNOTATION, "" );
      
      public static final QName APP_URL =
         new QName( NAMESPACE_URI, Ovf.APP_URL, "" );
      
      public static final QName CATEGORY =
         new QName( NAMESPACE_URI, Ovf.CATEGORY, "" );
      
      public static final QName CONFIGURATION =
         new QName( NAMESPACE_URI, Ovf.CONFIGURATION, "" );
      
      public static final QName DESCRIPTION =
         new QName( NAMESPACE_URI, Ovf.DESCRIPTION, "" );
      
      public static final QName DISK =
         new QName( NAMESPACE_URI, Ovf.DISK, "" );
      
      public static final QName FULL_VERSION =
         new QName( NAMESPACE_URI, Ovf.FULL_VERSION, "" );
      
      public static final QName ICON =
         new QName( NAMESPACE_URI, Ovf.ICON, "" );
      
      public static final QName ITEM =
         new QName( NAMESPACE_URI, Ovf.ITEM, "" );
      
      public static final QName LABEL =
         new QName( NAMESPACE_URI, Ovf.LABEL, "" );
      
      public static final QName LICENSE =
         new QName( NAMESPACE_URI, Ovf.LICENSE, "" );

      public static final QName NETWORK =
         new QName( NAMESPACE_URI, Ovf.NETWORK, "" );
      
      public static final QName PRODUCT =
         new QName( NAMESPACE_URI, Ovf.PRODUCT, "" );
      
      public static final QName PRODUCT_URL =
         new QName( NAMESPACE_URI, Ovf.PRODUCT_URL, "" );
      
      public static final QName PROPERTY =
         new QName( NAMESPACE_URI, Ovf.PROPERTY, "" );
      
      public static final QName SYSTEM =
         new QName( NAMESPACE_URI, Ovf.SYSTEM, "" );
      
      public static final QName VALUE =
         new QName( NAMESPACE_URI, Ovf.VALUE, "" );
      
      public static final QName VENDOR =
         new QName( NAMESPACE_URI, Ovf.VENDOR, "" );

      public static final QName VENDOR_URL =
         new QName( NAMESPACE_URI, Ovf.VENDOR_URL, "" );
      
      public static final QName VERSION =
         new QName( NAMESPACE_URI, Ovf.VERSION, "" );
      
      /**
       * Attribute QNames are built just like the element ones. Nothing in a QName marks it as an
       * element or attribute name, so only the accessor a caller picks says which it is meant for.
       */
      public static final QName BOUND_ATTR =
         new QName( NAMESPACE_URI, Ovf.BOUND_ATTR, "" );
      
      public static final QName CAPACITY_ATTR =
         new QName( NAMESPACE_URI, Ovf.CAPACITY_ATTR, "" );
      
      public static final QName CAPACITY_ALLOCATION_UNITS_ATTR =
         new QName( NAMESPACE_URI, Ovf.CAPACITY_ALLOCATION_UNITS_ATTR, "" );
      
      public static final QName CLASS_ATTR =
         new QName( NAMESPACE_URI, Ovf.CLASS_ATTR, "" );
      
      public static final QName COMPRESSION_ATTR =
         new QName( NAMESPACE_URI, Ovf.COMPRESSION_ATTR, "" );

      public static final QName CONFIGURATION_ATTR =
         new QName( NAMESPACE_URI, Ovf.CONFIGURATION_ATTR, "" );

      public static final QName CHUNKSIZE_ATTR =
         new QName( NAMESPACE_URI, Ovf.CHUNKSIZE_ATTR, "" );

      public static final QName DEFAULT_ATTR =
         new QName( NAMESPACE_URI, Ovf.DEFAULT_ATTR, "" );

      /**
       * This constant sits out of alphabetical order, and its placement has no effect. Each QName
       * initialiser here depends only on NAMESPACE_URI and an Ovf string, and both are
       * compile-time constants.
       */
      public static final QName INITIAL_BOOT_STOP_DELAY_ATTR =
         new QName( NAMESPACE_URI, Ovf.INITIAL_BOOT_STOP_DELAY_ATTR, "" );
      
      public static final QName DISK_ID_ATTR =
         new QName( NAMESPACE_URI, Ovf.DISK_ID_ATTR, "" );
      
      public static final QName FILE_REF_ATTR =
         new QName( NAMESPACE_URI, Ovf.FILE_REF_ATTR, "" );
      
      public static final QName FORMAT_ATTR =
         new QName( NAMESPACE_URI, Ovf.FORMAT_ATTR, "" );
      
      public static final QName HEIGHT_ATTR =
         new QName( NAMESPACE_URI, Ovf.HEIGHT_ATTR, "" );
      
      public static final QName HREF_ATTR =
         new QName( NAMESPACE_URI, Ovf.HREF_ATTR, "" );
      
      public static final QName ID_ATTR =
         new QName( NAMESPACE_URI, Ovf.ID_ATTR, "" );
      
      public static final QName INSTANCE_ATTR =
         new QName( NAMESPACE_URI, Ovf.INSTANCE_ATTR, "" );
      
      public static final QName KEY_ATTR =
         new QName( NAMESPACE_URI, Ovf.KEY_ATTR, "" );
      
      public static final QName MIME_TYPE_ATTR =
         new QName( NAMESPACE_URI, Ovf.MIME_TYPE_ATTR, "" );
      
      public static final QName MSGID_ATTR =
         new QName( NAMESPACE_URI, Ovf.MSGID_ATTR, "" );
      
      public static final QName NAME_ATTR =
         new QName( NAMESPACE_URI, Ovf.NAME_ATTR, "" );
      
      public static final QName ORDER_ATTR =
         new QName( NAMESPACE_URI, Ovf.ORDER_ATTR, "" );
         
      public static final QName PARENT_REF_ATTR =
         new QName( NAMESPACE_URI, Ovf.PARENT_REF_ATTR, "" );
         
      public static final QName PASSWORD_ATTR =
         new QName( NAMESPACE_URI, Ovf.PASSWORD_ATTR, "" );
      
      public static final QName POPULATED_SIZE_ATTR =
         new QName( NAMESPACE_URI, Ovf.POPULATED_SIZE_ATTR, "" );
      
      public static final QName QUALIFIERS_ATTR =
         new QName( NAMESPACE_URI, Ovf.QUALIFIERS_ATTR, "" );
      
      public static final QName REQUIRED_ATTR =
         new QName( NAMESPACE_URI, Ovf.REQUIRED_ATTR, "" );
         
      public static final QName SIZE_ATTR =
         new QName( NAMESPACE_URI, Ovf.SIZE_ATTR, "" );
         
      public static final QName START_ACTION_ATTR =
         new QName( NAMESPACE_URI, Ovf.START_ACTION_ATTR, "" );
         
      public static final QName START_DELAY_ATTR =
         new QName( NAMESPACE_URI, Ovf.START_DELAY_ATTR, "" );
         
      public static final QName STOP_ACTION_ATTR =
         new QName( NAMESPACE_URI, Ovf.STOP_ACTION_ATTR, "" );
         
      public static final QName STOP_DELAY_ATTR =
         new QName( NAMESPACE_URI, Ovf.STOP_DELAY_ATTR, "" );
      
      public static final QName TRANSPORT_ATTR =
         new QName( NAMESPACE_URI, Ovf.TRANSPORT_ATTR, "" );
         
      public static final QName TYPE_ATTR =
         new QName( NAMESPACE_URI, Ovf.TYPE_ATTR, "" );

      public static final QName USER_CONFIGURABLE_ATTR =
         new QName( NAMESPACE_URI, Ovf.USER_CONFIGURABLE_ATTR, "" );
      
      public static final QName VALUE_ATTR =
         new QName( NAMESPACE_URI, Ovf.VALUE_ATTR, "" );
      
      public static final QName VERSION_ATTR =
         new QName( NAMESPACE_URI, Ovf.VERSION_ATTR, "" );
      
      public static final QName WAIT_FOR_GUEST_ATTR =
         new QName( NAMESPACE_URI, Ovf.WAIT_FOR_GUEST_ATTR, "" );

      /**
       * Last QName constant. _instance is declared after all of them, and class initialisation
       * runs every static initialiser in text order before an outside use of a static member
       * proceeds. So getInstance never hands out the singleton while these fields are still null.
       */
      public static final QName WIDTH_ATTR = 
         new QName( NAMESPACE_URI, Ovf.WIDTH_ATTR, "" );
      
      /**
       * Returns the Ovf1 instance of the QName class.
       * 
       * @return the Ovf1 instance.
       */
      public static final Ovf1 getInstance() {
         // Always returns the same object, built once when Ovf1 is initialised; with the
         // constructor private, it is the only Ovf1 there is. Ovf does not override equals, so a
         // context can be checked by reference. For example, Ovf.getContext() ==
         // Ovf1.getInstance() is true only after this instance's setupContext has run on the
         // current thread, and only until clearContext runs.
         return _instance;
      }
      
      /**
       * Decides by namespace alone: any QName whose namespace URI equals NAMESPACE_URI returns
       * true, including local names no field here declares, and the local part is never checked.
       * Passing a null qn throws NullPointerException at getNamespaceURI.
       */
      @Override
      public boolean contains( QName qn ) {
         // Worked example: a QName for Envelope in the version 2 namespace gives false here and
         // true from Ovf2.contains. An unprefixed attribute has no namespace, so it gives false
         // from both.
         return NAMESPACE_URI.equals( qn.getNamespaceURI() );
      }

      /**
       * Each override from here on returns the static field of the matching name, so repeated
       * calls give the same QName object. A caller holding only an Ovf from getContext therefore
       * gets this version's names without knowing the subclass.
       */
      @Override
      public QName envelope() {
         return ENVELOPE;
      }
      
      @Override
      public QName file() {
         return FILE;
      }

      @Override
      public QName info() {
         return INFO;
      }

      @Override
      public QName msg() {
         return MSG;
      }
      
      /**
       * Returns the Name element. Reading an element's name attribute needs nameAttr instead,
       * whose local part is lowercase.
       */
      @Override
      public QName name() {
         return NAME;
      }
      
      @Override
      public QName references() {
         return REFERENCES;
      }
      
      @Override
      public QName strings() {
         return STRINGS;
      }
      
      @Override
      public QName virtualSystem() {
         return VIRTUAL_SYSTEM;
      }

      @Override
      public QName virtualSystemCollection() {
         return VIRTUAL_SYSTEM_COLLECTION;
      }

      @Override
      public QName annotationSection() {
         return ANNOTATION_SECTION;
      }

      @Override
      public QName deploymentOptionSection() {
         return DEPLOYMENT_OPTION_SECTION;
      }
      
      @Override
      public QName diskSection() {
         return DISK_SECTION;
      }
      
      @Override
      public QName eulaSection() {
         return EULA_SECTION;
      }
      
      @Override
      public QName installSection() {
         return INSTALL_SECTION;
      }

      @Override
      public QName networkSection() {
         return NETWORK_SECTION;
      }
      
      @Override
      public QName operatingSystemSection() {
         return OPERATING_SYSTEM_SECTION;
      }
      
      @Override
      public QName productSection() {
         return PRODUCT_SECTION;
      }
      
      @Override
      public QName resourceAllocationSection() {
         return RESOURCE_ALLOCATION_SECTION;
      }

      @Override
      public QName startupSection() {
         return STARTUP_SECTION;
      }

      @Override
      public QName virtualHardwareSection() {
         return VIRTUAL_HARDWARE_SECTION;
      }

      @Override
      public QName annotation() {
         // annotation() and annotationSection() return QNames that share a namespace but not a
         // local part. A reader looking for either must test for each separately.
         return ANNOTATION;
      }
      
      @Override
      public QName appUrl() {
         return APP_URL;
      }

      @Override
      public QName configuration() {
         return CONFIGURATION;
      }

      @Override
      public QName category() {
         return CATEGORY;
      }

      @Override
      public QName description() {
         return DESCRIPTION;
      }

      @Override
      public QName disk() {
         return DISK;
      }

      @Override
      public QName fullVersion() {
         return FULL_VERSION;
      }

      @Override
      public QName icon() {
         return ICON;
      }

      @Override
      public QName item() {
         return ITEM;
      }
      
      @Override
      public QName label() {
         return LABEL;
      }
      
      @Override
      public QName license() {
         return LICENSE;
      }

      @Override
      public QName network() {
         return NETWORK;
      }

      @Override
      public QName product() {
         return PRODUCT;
      }

      @Override
      public QName productUrl() {
         return PRODUCT_URL;
      }
      
      @Override
      public QName property() {
         return PROPERTY;
      }

      @Override
      public QName system() {
         return SYSTEM;
      }
      
      @Override
      public QName value() {
         return VALUE;
      }
      
      @Override
      public QName vendor() {
         return VENDOR;
      }

      @Override
      public QName vendorUrl() {
         return VENDOR_URL;
      }
      
      @Override
      public QName version() {
         return VERSION;
      }
      
      @Override
      public QName boundAttr() {
         return BOUND_ATTR;
      }

      @Override
      public QName capacityAttr() {
         return CAPACITY_ATTR;
      }

      @Override
      public QName capacityAllocationUnitsAttr() {
         return CAPACITY_ALLOCATION_UNITS_ATTR;
      }
      
      @Override
      public QName compressionAttr() {
         return COMPRESSION_ATTR;
      }

      @Override
      public QName configurationAttr() {
         return CONFIGURATION_ATTR;
      }

      @Override
      public QName chunkSizeAttr() {
         return CHUNKSIZE_ATTR;
      }

      @Override
      public QName defaultAttr() {
         return DEFAULT_ATTR;
      }

      @Override
      public QName initialBootStopDelayAttr() {
         return INITIAL_BOOT_STOP_DELAY_ATTR;
      }

      @Override
      public QName diskIdAttr() {
         return DISK_ID_ATTR;
      }
      
      @Override
      public QName fileRefAttr() {
         return FILE_REF_ATTR;
      }
      
      @Override
      public QName formatAttr() {
         return FORMAT_ATTR;
      }
      
      @Override
      public QName hrefAttr() {
         return HREF_ATTR;
      }
      
      @Override
      public QName idAttr() {
         return ID_ATTR;
      }

      @Override
      public QName mimeTypeAttr() {
         return MIME_TYPE_ATTR;
      }
      
      @Override
      public QName msgidAttr() {
         return MSGID_ATTR;
      }

      @Override
      public QName nameAttr() {
         return NAME_ATTR;
      }

      @Override
      public QName parentRefAttr() {
         return PARENT_REF_ATTR;
      }
      
      @Override
      public QName populatedSizeAttr() {
         return POPULATED_SIZE_ATTR;
      }
      
      @Override
      public QName requiredAttr() {
         return REQUIRED_ATTR;
      }
      
      @Override
      public QName sizeAttr() {
         return SIZE_ATTR;
      }

      /**
       * The order of these overrides differs from the abstract declarations in Ovf. Java matches
       * overrides by signature, so moving them changes nothing.
       */
      @Override
      public QName versionAttr() {
         return VERSION_ATTR;
      }
      
      @Override
      public QName classAttr() {
         return CLASS_ATTR;
      }

      @Override
      public QName heightAttr() {
         return HEIGHT_ATTR;
      }
      
      @Override
      public QName instanceAttr() {
         return INSTANCE_ATTR;
      }
      
      @Override
      public QName keyAttr() {
         return KEY_ATTR;
      }
      
      @Override
      public QName orderAttr() {
         return ORDER_ATTR;
      }
      
      @Override
      public QName passwordAttr() {
         return PASSWORD_ATTR;
      }
      
      @Override
      public QName qualifiersAttr() {
         return QUALIFIERS_ATTR;
      }

      @Override
      public QName startActionAttr() {
         return START_ACTION_ATTR;
      }
      
      @Override
      public QName startDelayAttr() {
         return START_DELAY_ATTR;
      }
      
      @Override
      public QName stopActionAttr() {
         return STOP_ACTION_ATTR;
      }

      @Override
      public QName stopDelayAttr() {
         return STOP_DELAY_ATTR;
      }
      
      @Override
      public QName transportAttr() {
         return TRANSPORT_ATTR;
      }
      
      @Override
      public QName typeAttr() {
         return TYPE_ATTR;
      }
      
      @Override
      public QName userConfigurableAttr() {
         return USER_CONFIGURABLE_ATTR;
      }

      @Override
      public QName valueAttr() {
         return VALUE_ATTR;
      }
      
      @Override
      public QName waitForGuestAttr() {
         return WAIT_FOR_GUEST_ATTR;
      }
      
      @Override
      public QName widthAttr() {
         // Last Ovf1 accessor. Together with the overrides above it implements every abstract
         // accessor in Ovf, which Java requires for this concrete class to compile. Adding an
         // accessor to Ovf therefore means adding a field and an override to both Ovf1 and Ovf2.
         return WIDTH_ATTR;
      }
      
      /*
       * Singleton instance of Ovf1
       */
      private static final Ovf1 _instance = new Ovf1();
      
      /*
       * Private constructor so no one can create instances of the class.
       */
      private Ovf1() { }
   }
   
   /**
    * Version 2 counterpart of Ovf1, with the same contract and singleton shape. It also holds
    * QNames for version 2-only names that Ovf has no accessor for; those are reached only through
    * this class's static fields.
    */
   public static class Ovf2 extends Ovf {
      /**
       * This URI differs from Ovf1.NAMESPACE_URI, and that difference is all that separates the
       * two versions. Ovf1.ENVELOPE and Ovf2.ENVELOPE share the local part Envelope but are
       * unequal, so a map keyed by QName needs one entry per version.
       */
      public static final String NAMESPACE_URI =
         "http://schemas.dmtf.org/ovf/envelope/2";

      /**
       * Each field down to WIDTH_ATTR mirrors an Ovf1 field of the same name and is built from the
       * same Ovf string. Changing a local name in Ovf therefore changes it in both versions
       * together.
       */
      public static final QName ENVELOPE =
          new QName(NAMESPACE_URI, Ovf.ENVELOPE, "");

      public static final QName FILE =
          new QName(NAMESPACE_URI, Ovf.FILE, "");

      public static final QName INFO =
          new QName(NAMESPACE_URI, Ovf.INFO, "");
      
      public static final QName MSG =
         new QName( NAMESPACE_URI, Ovf.MSG, "" );
      
      public static final QName NAME =
         new QName( NAMESPACE_URI, Ovf.NAME, "" );

      public static final QName REFERENCES =
         new QName( NAMESPACE_URI, Ovf.REFERENCES, "" );
      
      public static final QName STRINGS =
         new QName( NAMESPACE_URI, Ovf.STRINGS, "" );

      public static final QName VIRTUAL_SYSTEM =
         new QName( NAMESPACE_URI, Ovf.VIRTUAL_SYSTEM, "" );

      public static final QName VIRTUAL_SYSTEM_COLLECTION =
         new QName( NAMESPACE_URI, Ovf.VIRTUAL_SYSTEM_COLLECTION, "" );

      public static final QName ANNOTATION_SECTION =
         new QName( NAMESPACE_URI, Ovf.ANNOTATION_SECTION, "" );

      public static final QName DEPLOYMENT_OPTION_SECTION =
         new QName( NAMESPACE_URI, Ovf.DEPLOYMENT_OPTION_SECTION, "" );

      public static final QName DISK_SECTION =
         new QName( NAMESPACE_URI, Ovf.DISK_SECTION, "" );
      
      public static final QName EULA_SECTION =
         new QName( NAMESPACE_URI, Ovf.EULA_SECTION, "" );
      
      public static final QName INSTALL_SECTION =
         new QName( NAMESPACE_URI, Ovf.INSTALL_SECTION, "" );
      
      public static final QName NETWORK_SECTION =
         new QName( NAMESPACE_URI, Ovf.NETWORK_SECTION, "" );
      
      public static final QName OPERATING_SYSTEM_SECTION =
         new QName( NAMESPACE_URI, Ovf.OPERATING_SYSTEM_SECTION, "" );

      public static final QName PRODUCT_SECTION =
         new QName( NAMESPACE_URI, Ovf.PRODUCT_SECTION, "" );

      public static final QName RESOURCE_ALLOCATION_SECTION =
         new QName( NAMESPACE_URI, Ovf.RESOURCE_ALLOCATION_SECTION, "" );

      public static final QName STARTUP_SECTION =
         new QName( NAMESPACE_URI, Ovf.STARTUP_SECTION, "" );

      public static final QName VIRTUAL_HARDWARE_SECTION =
         new QName( NAMESPACE_URI, Ovf.VIRTUAL_HARDWARE_SECTION, "" );

      public static final QName ANNOTATION =
         new QName( NAMESPACE_URI, Ovf.ANNOTATION, "" );
      
      public static final QName APP_URL =
         new QName( NAMESPACE_URI, Ovf.APP_URL, "" );
      
      public static final QName CATEGORY =
         new QName( NAMESPACE_URI, Ovf.CATEGORY, "" );
      
      public static final QName CONFIGURATION =
         new QName( NAMESPACE_URI, Ovf.CONFIGURATION, "" );
      
      public static final QName DESCRIPTION =
         new QName( NAMESPACE_URI, Ovf.DESCRIPTION, "" );
      
      public static final QName DISK =
         new QName( NAMESPACE_URI, Ovf.DISK, "" );
      
      public static final QName FULL_VERSION =
         new QName( NAMESPACE_URI, Ovf.FULL_VERSION, "" );
      
      public static final QName ICON =
         new QName( NAMESPACE_URI, Ovf.ICON, "" );
      
      public static final QName ITEM =
         new QName( NAMESPACE_URI, Ovf.ITEM, "" );
      
      public static final QName LABEL =
         new QName( NAMESPACE_URI, Ovf.LABEL, "" );
      
      public static final QName LICENSE =
         new QName( NAMESPACE_URI, Ovf.LICENSE, "" );

      public static final QName NETWORK =
         new QName( NAMESPACE_URI, Ovf.NETWORK, "" );
      
      public static final QName PRODUCT =
         new QName( NAMESPACE_URI, Ovf.PRODUCT, "" );
      
      public static final QName PRODUCT_URL =
         new QName( NAMESPACE_URI, Ovf.PRODUCT_URL, "" );
      
      public static final QName PROPERTY =
         new QName( NAMESPACE_URI, Ovf.PROPERTY, "" );
      
      public static final QName SYSTEM =
         new QName( NAMESPACE_URI, Ovf.SYSTEM, "" );
      
      public static final QName VALUE =
         new QName( NAMESPACE_URI, Ovf.VALUE, "" );
      
      public static final QName VENDOR =
         new QName( NAMESPACE_URI, Ovf.VENDOR, "" );

      public static final QName VENDOR_URL =
         new QName( NAMESPACE_URI, Ovf.VENDOR_URL, "" );
      
      public static final QName VERSION =
         new QName( NAMESPACE_URI, Ovf.VERSION, "" );
      
      /**
       * This attribute set mirrors Ovf1's one for one. With Ovf2 in the context, every attribute
       * accessor called through Ovf returns one of these version 2 names and never an Ovf1 one.
       */
      public static final QName BOUND_ATTR =
         new QName( NAMESPACE_URI, Ovf.BOUND_ATTR, "" );
      
      public static final QName CAPACITY_ATTR =
         new QName( NAMESPACE_URI, Ovf.CAPACITY_ATTR, "" );
      
      public static final QName CAPACITY_ALLOCATION_UNITS_ATTR =
         new QName( NAMESPACE_URI, Ovf.CAPACITY_ALLOCATION_UNITS_ATTR, "" );
      
      public static final QName CLASS_ATTR =
         new QName( NAMESPACE_URI, Ovf.CLASS_ATTR, "" );
      
      public static final QName COMPRESSION_ATTR =
         new QName( NAMESPACE_URI, Ovf.COMPRESSION_ATTR, "" );

      public static final QName CONFIGURATION_ATTR =
         new QName( NAMESPACE_URI, Ovf.CONFIGURATION_ATTR, "" );

      public static final QName CHUNKSIZE_ATTR =
         new QName( NAMESPACE_URI, Ovf.CHUNKSIZE_ATTR, "" );

      public static final QName DEFAULT_ATTR =
         new QName( NAMESPACE_URI, Ovf.DEFAULT_ATTR, "" );

      public static final QName INITIAL_BOOT_STOP_DELAY_ATTR =
         new QName( NAMESPACE_URI, Ovf.INITIAL_BOOT_STOP_DELAY_ATTR, "" );
      
      public static final QName DISK_ID_ATTR =
         new QName( NAMESPACE_URI, Ovf.DISK_ID_ATTR, "" );
      
      public static final QName FILE_REF_ATTR =
         new QName( NAMESPACE_URI, Ovf.FILE_REF_ATTR, "" );
      
      public static final QName FORMAT_ATTR =
         new QName( NAMESPACE_URI, Ovf.FORMAT_ATTR, "" );
      
      public static final QName HEIGHT_ATTR =
         new QName( NAMESPACE_URI, Ovf.HEIGHT_ATTR, "" );
      
      public static final QName HREF_ATTR =
         new QName( NAMESPACE_URI, Ovf.HREF_ATTR, "" );
      
      public static final QName ID_ATTR =
         new QName( NAMESPACE_URI, Ovf.ID_ATTR, "" );
      
      public static final QName INSTANCE_ATTR =
         new QName( NAMESPACE_URI, Ovf.INSTANCE_ATTR, "" );
      
      public static final QName KEY_ATTR =
         new QName( NAMESPACE_URI, Ovf.KEY_ATTR, "" );
      
      public static final QName MIME_TYPE_ATTR =
         new QName( NAMESPACE_URI, Ovf.MIME_TYPE_ATTR, "" );
      
      public static final QName MSGID_ATTR =
         new QName( NAMESPACE_URI, Ovf.MSGID_ATTR, "" );
      
      public static final QName NAME_ATTR =
         new QName( NAMESPACE_URI, Ovf.NAME_ATTR, "" );
      
      public static final QName ORDER_ATTR =
         new QName( NAMESPACE_URI, Ovf.ORDER_ATTR, "" );
         
      public static final QName PARENT_REF_ATTR =
         new QName( NAMESPACE_URI, Ovf.PARENT_REF_ATTR, "" );
         
      public static final QName PASSWORD_ATTR =
         new QName( NAMESPACE_URI, Ovf.PASSWORD_ATTR, "" );
      
      public static final QName POPULATED_SIZE_ATTR =
         new QName( NAMESPACE_URI, Ovf.POPULATED_SIZE_ATTR, "" );
      
      public static final QName QUALIFIERS_ATTR =
         new QName( NAMESPACE_URI, Ovf.QUALIFIERS_ATTR, "" );
      
      public static final QName REQUIRED_ATTR =
         new QName( NAMESPACE_URI, Ovf.REQUIRED_ATTR, "" );
         
      public static final QName SIZE_ATTR =
         new QName( NAMESPACE_URI, Ovf.SIZE_ATTR, "" );
         
      public static final QName START_ACTION_ATTR =
         new QName( NAMESPACE_URI, Ovf.START_ACTION_ATTR, "" );
         
      public static final QName START_DELAY_ATTR =
         new QName( NAMESPACE_URI, Ovf.START_DELAY_ATTR, "" );
         
      public static final QName STOP_ACTION_ATTR =
         new QName( NAMESPACE_URI, Ovf.STOP_ACTION_ATTR, "" );
         
      public static final QName STOP_DELAY_ATTR =
         new QName( NAMESPACE_URI, Ovf.STOP_DELAY_ATTR, "" );
      
      public static final QName TRANSPORT_ATTR =
         new QName( NAMESPACE_URI, Ovf.TRANSPORT_ATTR, "" );
         
      public static final QName TYPE_ATTR =
         new QName( NAMESPACE_URI, Ovf.TYPE_ATTR, "" );

      public static final QName USER_CONFIGURABLE_ATTR =
         new QName( NAMESPACE_URI, Ovf.USER_CONFIGURABLE_ATTR, "" );
      
      public static final QName VALUE_ATTR =
         new QName( NAMESPACE_URI, Ovf.VALUE_ATTR, "" );
      
      public static final QName VERSION_ATTR =
         new QName( NAMESPACE_URI, Ovf.VERSION_ATTR, "" );
      
      public static final QName WAIT_FOR_GUEST_ATTR =
         new QName( NAMESPACE_URI, Ovf.WAIT_FOR_GUEST_ATTR, "" );

      /**
       * Last name shared with Ovf1. The version 2-only QNames that follow take literal local
       * parts, since Ovf declares no string for them. contains returns true for them like any
       * other name in this namespace.
       */
      public static final QName WIDTH_ATTR = 
         new QName( NAMESPACE_URI, Ovf.WIDTH_ATTR, "" );
      
      // ***** NEW METADATA ***** //
      
      // Top level metadata
      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}EnvironmentFilesSection
       */
      public static final QName ENVIRONMENT_FILES_SECTION =
         new QName( NAMESPACE_URI, "EnvironmentFilesSection", "" );
      
      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}PlacementGroupSection
       */
      public static final QName PLACEMENT_GROUP_SECTION =
         new QName( NAMESPACE_URI, "PlacementGroupSection", "" );
      
      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}PlacementSection
       */
      public static final QName PLACEMENT_SECTION =
         new QName( NAMESPACE_URI, "PlacementSection", "" );
      
      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}ScaleOutSection
       */
      public static final QName SCALE_OUT_SECTION =
         new QName( NAMESPACE_URI, "ScaleOutSection", "" );
      
      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}SharedDiskSection
       */
      public static final QName SHARED_DISK_SECTION =
         new QName( NAMESPACE_URI, "SharedDiskSection", "" );
      
      // Elements
      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}InstanceCount
       */
      public static final QName INSTANCE_COUNT_QNAME =
         new QName( NAMESPACE_URI, "InstanceCount", "" );

      // Attributes
      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}group
       */
      public static final QName GROUP_ATTR =
         new QName( NAMESPACE_URI, "group", "" );

      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}maximum
       */
      public static final QName MAXIMUM_ATTR =
         new QName( NAMESPACE_URI, "maximum", "" );

      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}minimum
       */
      public static final QName MINIMUM_ATTR =
         new QName( NAMESPACE_URI, "minimum", "" );

      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}path
       */
      public static final QName PATH_ATTR =
         new QName( NAMESPACE_URI, "path", "" );

      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}policy
       */
      public static final QName POLICY_ATTR =
         new QName( NAMESPACE_URI, "policy", "" );

      /**
       * OVF 2: {http://schemas.dmtf.org/ovf/envelope/2}readOnly
       */
      public static final QName READ_ONLY_ATTR =
         new QName( NAMESPACE_URI, "readOnly", "" );
      
      /**
       * Returns the Ovf2 instance of the QName class.
       * 
       * @return the Ovf2 instance.
       */
      public static final Ovf2 getInstance() {
         // Returns the one Ovf2, built when this class is initialised and distinct from Ovf1's
         // instance. A thread whose context holds it gets version 2 QNames from every accessor
         // reached through Ovf.getContext().
         return _instance;
      }
      
      /**
       * Same namespace-only test as Ovf1.contains, but against this class's URI. The two tests
       * never both return true for one QName, since a QName has a single namespace and the URIs
       * differ, and both return false for a name in any other namespace.
       */
      @Override
      public boolean contains( QName qn ) {
         return NAMESPACE_URI.equals( qn.getNamespaceURI() );
      }

      /**
       * As in Ovf1, each override returns its own class's static field. The bodies match Ovf1's
       * text and differ only in which class's fields the names resolve to.
       */
      @Override
      public QName envelope() {
         return ENVELOPE;
      }
      
      @Override
      public QName file() {
         return FILE;
      }

      @Override
      public QName info() {
         return INFO;
      }

      @Override
      public QName msg() {
         return MSG;
      }
      
      @Override
      public QName name() {
         return NAME;
      }
      
      @Override
      public QName references() {
         return REFERENCES;
      }
      
      @Override
      public QName strings() {
         return STRINGS;
      }
      
      /**
       * Ovf1 and Ovf2 return different QName objects for the same accessor. A QName cached from
       * one context therefore keeps that version's namespace after the thread switches to the
       * other, while fetching through getContext at the point of use follows the current version.
       */
      @Override
      public QName virtualSystem() {
         return VIRTUAL_SYSTEM;
      }

      @Override
      public QName virtualSystemCollection() {
         return VIRTUAL_SYSTEM_COLLECTION;
      }

      @Override
      public QName annotationSection() {
         return ANNOTATION_SECTION;
      }

      @Override
      public QName deploymentOptionSection() {
         return DEPLOYMENT_OPTION_SECTION;
      }
      
      @Override
      public QName diskSection() {
         return DISK_SECTION;
      }
      
      @Override
      public QName eulaSection() {
         return EULA_SECTION;
      }
      
      @Override
      public QName installSection() {
         return INSTALL_SECTION;
      }

      @Override
      public QName networkSection() {
         return NETWORK_SECTION;
      }
      
      @Override
      public QName operatingSystemSection() {
         return OPERATING_SYSTEM_SECTION;
      }
      
      @Override
      public QName productSection() {
         return PRODUCT_SECTION;
      }
      
      @Override
      public QName resourceAllocationSection() {
         return RESOURCE_ALLOCATION_SECTION;
      }

      @Override
      public QName startupSection() {
         return STARTUP_SECTION;
      }

      @Override
      public QName virtualHardwareSection() {
         return VIRTUAL_HARDWARE_SECTION;
      }

      @Override
      public QName annotation() {
         return ANNOTATION;
      }
      
      @Override
      public QName appUrl() {
         return APP_URL;
      }

      @Override
      public QName configuration() {
         return CONFIGURATION;
      }

      @Override
      public QName category() {
         return CATEGORY;
      }

      @Override
      public QName description() {
         return DESCRIPTION;
      }

      @Override
      public QName disk() {
         return DISK;
      }

      @Override
      public QName fullVersion() {
         return FULL_VERSION;
      }

      @Override
      public QName icon() {
         return ICON;
      }

      @Override
      public QName item() {
         return ITEM;
      }
      
      @Override
      public QName label() {
         return LABEL;
      }
      
      @Override
      public QName license() {
         return LICENSE;
      }

      @Override
      public QName network() {
         return NETWORK;
      }

      @Override
      public QName product() {
         return PRODUCT;
      }

      @Override
      public QName productUrl() {
         return PRODUCT_URL;
      }
      
      @Override
      public QName property() {
         return PROPERTY;
      }

      @Override
      public QName system() {
         return SYSTEM;
      }
      
      @Override
      public QName value() {
         return VALUE;
      }
      
      @Override
      public QName vendor() {
         return VENDOR;
      }

      @Override
      public QName vendorUrl() {
         return VENDOR_URL;
      }
      
      @Override
      public QName version() {
         return VERSION;
      }
      
      @Override
      public QName boundAttr() {
         return BOUND_ATTR;
      }

      @Override
      public QName capacityAttr() {
         return CAPACITY_ATTR;
      }

      @Override
      public QName capacityAllocationUnitsAttr() {
         return CAPACITY_ALLOCATION_UNITS_ATTR;
      }
      
      @Override
      public QName compressionAttr() {
         return COMPRESSION_ATTR;
      }

      @Override
      public QName configurationAttr() {
         return CONFIGURATION_ATTR;
      }

      @Override
      public QName chunkSizeAttr() {
         return CHUNKSIZE_ATTR;
      }

      @Override
      public QName defaultAttr() {
         return DEFAULT_ATTR;
      }

      @Override
      public QName initialBootStopDelayAttr() {
         return INITIAL_BOOT_STOP_DELAY_ATTR;
      }

      @Override
      public QName diskIdAttr() {
         return DISK_ID_ATTR;
      }
      
      @Override
      public QName fileRefAttr() {
         return FILE_REF_ATTR;
      }
      
      @Override
      public QName formatAttr() {
         return FORMAT_ATTR;
      }
      
      @Override
      public QName hrefAttr() {
         return HREF_ATTR;
      }
      
      @Override
      public QName idAttr() {
         return ID_ATTR;
      }

      @Override
      public QName mimeTypeAttr() {
         return MIME_TYPE_ATTR;
      }
      
      @Override
      public QName msgidAttr() {
         return MSGID_ATTR;
      }

      @Override
      public QName nameAttr() {
         return NAME_ATTR;
      }

      @Override
      public QName parentRefAttr() {
         return PARENT_REF_ATTR;
      }
      
      @Override
      public QName populatedSizeAttr() {
         return POPULATED_SIZE_ATTR;
      }
      
      @Override
      public QName requiredAttr() {
         return REQUIRED_ATTR;
      }
      
      @Override
      public QName sizeAttr() {
         return SIZE_ATTR;
      }

      @Override
      public QName versionAttr() {
         return VERSION_ATTR;
      }
      
      @Override
      public QName classAttr() {
         return CLASS_ATTR;
      }

      @Override
      public QName heightAttr() {
         return HEIGHT_ATTR;
      }
      
      @Override
      public QName instanceAttr() {
         return INSTANCE_ATTR;
      }
      
      @Override
      public QName keyAttr() {
         return KEY_ATTR;
      }
      
      @Override
      public QName orderAttr() {
         return ORDER_ATTR;
      }
      
      @Override
      public QName passwordAttr() {
         return PASSWORD_ATTR;
      }
      
      @Override
      public QName qualifiersAttr() {
         return QUALIFIERS_ATTR;
      }

      @Override
      public QName startActionAttr() {
         return START_ACTION_ATTR;
      }
      
      @Override
      public QName startDelayAttr() {
         return START_DELAY_ATTR;
      }
      
      @Override
      public QName stopActionAttr() {
         return STOP_ACTION_ATTR;
      }

      @Override
      public QName stopDelayAttr() {
         return STOP_DELAY_ATTR;
      }
      
      @Override
      public QName transportAttr() {
         return TRANSPORT_ATTR;
      }
      
      @Override
      public QName typeAttr() {
         return TYPE_ATTR;
      }
      
      @Override
      public QName userConfigurableAttr() {
         return USER_CONFIGURABLE_ATTR;
      }

      @Override
      public QName valueAttr() {
         return VALUE_ATTR;
      }
      
      @Override
      public QName waitForGuestAttr() {
         return WAIT_FOR_GUEST_ATTR;
      }
      
      @Override
      public QName widthAttr() {
         // Last accessor. The version 2-only QNames, such as READ_ONLY_ATTR or
         // INSTANCE_COUNT_QNAME, have no accessor. Code holding an Ovf reaches them only by naming
         // Ovf2 directly, or by casting after a reference check against Ovf2.getInstance().
         return WIDTH_ATTR;
      }
      
      /*
       * Singleton instance of Ovf2.
       */
      private static final Ovf2 _instance = new Ovf2();
      
      /*
       * Private constructor so no one can create an instance of the class.
       */
      private Ovf2() {  }
   }
}
