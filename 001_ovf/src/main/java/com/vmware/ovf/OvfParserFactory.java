package com.vmware.ovf;

import com.vmware.ovf.impl.OvfParserFactoryImpl;

/**
 * Factory to create OVF Parsers for parsing and generating OVF documents.
 */
public abstract class OvfParserFactory {

   /**
    * The parser property to specify that unhandled sections will be parsed in a lax mode.
    * Setting this value to true will allow unhandled optional sections that are not
    * well formed XML to be treated as unhandled sections.
    */
   public static final String IS_UNHANDLED_SECTION_LAX = "com.vmware.ovf.parser.isUnhandledSectionLax";

   /**
    * The parser property to specify that every element in an unhandled section will be
    * in the OVF namespace.
    */
   public static final String FORCE_OVF_ATTRIBUTES = "com.vmware.ovf.parser.forceOvfAttributes";

   /**
    * The parser context property to a comma separated list of disk formats that are defined in an OVF file
    * like ova or ovf.
    */
   public static final String DISK_FORMATS = "com.vmware.ovf.parser.diskFormats";

   /**
    * The parser context property to a comma separated list of boot device types that are defined in an OVF file.
    */
   public static final String BOOT_DEVICE_TYPES = "com.vmware.ovf.parser.bootDeviceTypes";

   /**
    * The parser context property to a comma separated list of OVF Environment transports that are defined in an OVF file.
    */
   public static final String OVF_ENV_TRANSPORTS = "com.vmware.ovf.parser.ovfEnvTransports";

   /**
    * The parser context property to a comma separated list of IP assignment protocols that are defined in an OVF file.
    */
   public static final String IP_ASSIGNMENT_PROTOCOLS = "com.vmware.ovf.parser.ipAssignmentProtocols";

   /**
    * The parser context property to a comma separated list of IP assignment schemes that are defined in an OVF file.
    */
   public static final String IP_ASSIGNMENT_SCHEMES = "com.vmware.ovf.parser.ipAssignmentSchemes";

   /**
    * The parser property to allow for a lax parser mode. Setting this value to true will suppress all errors
    * during parsing and report them as warnings.
    */
   public static final String IS_PARSER_LAX = "com.vmware.ovf.parser.isParserLax";

   /**
    * The parser property to allow for a lax generator mode. Setting this value to true will suppress all errors
    * during generation and report them as warnings.
    */
   public static final String IS_GENERATOR_LAX = "com.vmware.ovf.parser.isGeneratorLax";

   /**
    * The parser property to allow for generating a pretty print XML document. Setting this value to true will generate
    * and OVF document with newline characters and indentation.
    */
   public static final String PRETTY_PRINT = "com.vmware.ovf.parser.prettyPrint";

   /**
    * The parser property to allow for generating XML documents with a default namespace. Setting this value to null
    * will not include a default namespace in the generated document.
    */
   public static final String DEFAULT_NAME_SPACE = "com.vmware.ovf.parser.defaultNamespace";

   /**
    * Obtains a new instance of a {@link OvfParserFactory} of the default type.
    *
    * @return a default implemented OvfParserFactory.
    */
   public static OvfParserFactory newInstance() {
      // Every call builds a new OvfParserFactoryImpl, and no instance is shared between callers.
      // Properties set through one factory therefore apply only to that object, so set them on the
      // same instance that is asked for parsers.
      return new OvfParserFactoryImpl();
   }

   /**
    * Obtains a new OVF Parser.
    *
    * @return a new instance of an OVF Parser
    */
   public abstract OvfParser newOvfParser();

   /**
    * Allows the user to set specific features/property on the underlying implementation.
    *
    * @param propertyName  the name of the property to be set
    * @param propertyValue the value of the property
    * @throws IllegalArgumentException When an implementation does not recognize the property or cannot set the property to the requested value.
    */
   public abstract void setProperty(String propertyName, Object propertyValue) throws IllegalArgumentException;

   /**
    * Allows the user to retrieve specific property on the underlying implementation.
    *
    * @param name the name of the property to be retrieved
    * @return the value of the named property
    * @throws IllegalArgumentException When an implementation does not recognize the property
    */
   public abstract Object getProperty(String name) throws IllegalArgumentException;

   /**
    * Allows the user to determine existence of a specific property on the underlying implementation.
    *
    * @param name the name of the property to be retrieved
    * @return whether the property exists.
    */
   public abstract boolean isPropertySupported(String name);
}
