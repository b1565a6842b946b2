package com.vmware.ovf.hardware.convert;

import com.vmware.ovf.Constants;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.VmwConstants;
import com.vmware.ovf.handler.ovf11.CimResourceSubType;
import com.vmware.ovf.handler.ovf11.CimResourceType;
import com.vmware.ovf.handler.ovf11.DiskSection;
import com.vmware.ovf.handler.ovf11.OperatingSystemSectionElement;
import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.handler.rasd.ItemElement;
import com.vmware.ovf.handler.vmw.StorageSection;
import com.vmware.ovf.hardware.DiskControllerSubType;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.DriveSubType;
import com.vmware.ovf.hardware.DriveType;
import com.vmware.ovf.hardware.FloppyType;
import com.vmware.ovf.hardware.HardwareVersion;
import com.vmware.ovf.hardware.NetworkAdapterType;
import com.vmware.ovf.hardware.NvmControllerType;
import com.vmware.ovf.hardware.NvmType;
import com.vmware.ovf.hardware.SoundCardType;
import com.vmware.ovf.hardware.USBControllerType;
import com.vmware.ovf.hardware.VideoCardRenderType;
import com.vmware.ovf.hardware.builder.AllocationBuilder;
import com.vmware.ovf.hardware.builder.BusNumberAwareBuilder;
import com.vmware.ovf.hardware.builder.ConnectedAwareBuilder;
import com.vmware.ovf.hardware.builder.DiskBuilder;
import com.vmware.ovf.hardware.builder.DiskControllerAwareBuilder;
import com.vmware.ovf.hardware.builder.DiskControllerBuilder;
import com.vmware.ovf.hardware.builder.DiskControllerReference;
import com.vmware.ovf.hardware.builder.DiskSectionAwareBuilder;
import com.vmware.ovf.hardware.builder.DriveBuilder;
import com.vmware.ovf.hardware.builder.FloppyBuilder;
import com.vmware.ovf.hardware.builder.HardwareBuilder;
import com.vmware.ovf.hardware.builder.HardwareReference;
import com.vmware.ovf.hardware.builder.ImageAwareBuilder;
import com.vmware.ovf.hardware.builder.ImageBuilder;
import com.vmware.ovf.hardware.builder.NestedHardwareBuilder;
import com.vmware.ovf.hardware.builder.NestedHardwareBuilderSupport;
import com.vmware.ovf.hardware.builder.NetworkAdapterBuilder;
import com.vmware.ovf.hardware.builder.NvdimmBuilder;
import com.vmware.ovf.hardware.builder.NvdimmControllerBuilder;
import com.vmware.ovf.hardware.builder.NvdimmControllerReference;
import com.vmware.ovf.hardware.builder.NvramBuilder;
import com.vmware.ovf.hardware.builder.ParallelPortBuilder;
import com.vmware.ovf.hardware.builder.PciSlotAwareBuilder;
import com.vmware.ovf.hardware.builder.SerialPortBuilder;
import com.vmware.ovf.hardware.builder.SoundCardBuilder;
import com.vmware.ovf.hardware.builder.USBControllerBuilder;
import com.vmware.ovf.hardware.builder.VideoCardBuilder;
import com.vmware.ovf.hardware.config.HardwareConfiguration;
import com.vmware.ovf.hardware.config.HardwareConfigurationProvider;
import com.vmware.ovf.hardware.config.HardwareVersionProvider;
import com.vmware.ovf.hardware.model.NvdimmController;
import com.vmware.ovf.hardware.model.SharesLevel;
import com.vmware.ovf.hardware.select.HardwareSectionSelector;
import com.vmware.ovf.hardware.select.NoSupportedVersionsException;
import com.vmware.ovf.os.OperatingSystemSectionUtils;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.EnvelopeUtils;
import com.vmware.ovf.ost.Section;
import com.vmware.ovf.ost.VirtualSystemElement;
import com.vmware.ovf.util.CimUnitParser;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

import org.apache.commons.lang3.StringUtils;

/**
 * Parses hardware from the OVF envelope into an empty {@link HardwareBuilder}.
 */
class HardwareSectionParser {
   private static final Logger logger = LoggerHelper.getLogger(HardwareSectionParser.class);
   
   /**
    * The OVF descriptor being parsed.
    */
   private final HardwareConverterInput input;

   /**
    * The context in which the input was parsed.
    */
   private final HardwareConverterContext context;
   
   /**
    * The empty (and still initializable) hardware builder to fill.
    */
   private final HardwareBuilder builder;
   
   /**
    * Issues found in the process of parsing are collected here.
    */
   private final HardwareConverterIssues issues;
   
   /**
    * A collection that maps from instance IDs of the OVF hardware
    * to corresponding {@link HardwareReference}s in the converted hardware. 
    */
   private final Map<String,HardwareReference<?>> instanceIDToReference = new TreeMap<>();
   
   /**
    * Holds the InstanceIDs of non-required items that were dropped. Items whose Parent points to
    * one of these get a SKIPPED_NOT_REQUIRED reference and an issue graded by their own required
    * flag. Dropped required items are never added here, so references to them end in the
    * unresolved-reference error.
    */
   private final Set<String> skippedNonRequiredInstanceIDs = new HashSet<>();
   
   /**
    * Caches the version parsed from the input.
    */
   private HardwareVersion hardwareVersion;

   /**
    * Caches the {@code osType} parsed from the input or {@code null}
    * if unknown.
    */
   private String osId;
   
   /**
    * Caches the hardware configuration retrieved and appropriate to
    * HW version and OS in the input.
    */
   private HardwareConfiguration hardwareConfiguration;
   
   /**
    * The disk controller types in order of preference.
    */
   private static final DiskControllerSubType.ScsiSubType[] SCSI_SUB_TYPES_ORDERED;
   static {
      // Only the order of this array matters. selectDiskControllerSubType picks the first entry
      // that is both specified and supported, so moving an entry changes which SCSI subtype wins
      // when an item lists several.
      SCSI_SUB_TYPES_ORDERED = new DiskControllerSubType.ScsiSubType[] {
         DiskControllerSubType.ScsiSubType.LSI_LOGIC_PARALLEL, 
         DiskControllerSubType.ScsiSubType.BUS_LOGIC,
         DiskControllerSubType.ScsiSubType.LSI_LOGIC_SAS,
         DiskControllerSubType.ScsiSubType.PARA_VIRTUALIZED,
      };
   }
   
   /**
    * The default fail mode for missing configs in vmw:config.
    */
   private static final FailMode DEF_VMW_CONFIG_MISSING 
      = FailMode.NONE;
   
   /**
    * The default fail mode for vmw:config values that cannot be parsed.
    */
   private static final FailMode DEF_VMW_CONFIG_INVALID
      = FailMode.ERR;

   /**
    * Shared by the minimum-controller fill-up and the disk/drive placer. Controllers added by
    * either take their names from one counter and see each other's slots.
    */
   private final ImpliedDiskControllerHandler impliedDiskControllerHandler
      = new ImpliedDiskControllerHandler();
   


   
   /**
    * Constructs a parser for the supplied input.
    * 
    * @param input the parsed input
    * @param context the context in which the input was parsed
    * @param builder the empty (and still initializable) builder to fill
    * @param issues an accumulator of problems found in the input
    */
   public HardwareSectionParser(final HardwareConverterInput input,
         final HardwareConverterContext context,
         final HardwareBuilder builder,
         final HardwareConverterIssues issues) {
      this.input = input;
      this.context = context;
      this.builder = builder;
      this.issues = issues;
   }
   
   /**
    * Always throws, so no statement after a call to this runs. The message uses MessageFormat
    * placeholders such as {0}, and the unformatted pattern with its arguments is logged first.
    */
   private static void handledByOvfParser(final String msg, final Object... args)
         throws HardwareConverterOvfFormatException {
      logger.error(msg, args);
      final String message = MessageFormat.format(msg, args);
      throw new HardwareConverterOvfFormatException(message);
   }
   
   /**
    * Retrieves RASD items of specific type.
    * 
    * @param cimResourceTypes a varargs list of CIM resource types
    * @return a collection of all items matching with the CIM resource types
    */
   private Collection<ItemElement> getItemsOfType(
         final int... cimResourceTypes) {
      // Items keep the order of input.getItemElements(). Controller limits, default bus numbers,
      // port unit numbers and the floppy cut-off all follow this order.
      final Collection<ItemElement> result 
         = new ArrayList<ItemElement>();
      final Collection<ItemElement> items = input.getItemElements();
      for (final ItemElement item : items) {
         final int resourceType = item.getResourceType();
         for (final int cimResourceType : cimResourceTypes) {
            if (resourceType == cimResourceType) {
               result.add(item);
            }
         }
      }
      return result;
   }
   
   /**
    * Records an issue.
    * 
    * @param issue an issue to record
    * @param failMode the fail mode set for the issue
    */
   private void recordIssue(final OvfIssue issue,
         final FailMode failMode) {
      // NONE discards the issue with no log entry. INFO, WARN and ERR each log the issue and add
      // it to the matching list.
      switch (failMode) {
      case NONE:
         break;
         
      case INFO:
         logger.info("Info parsing hardware: {0}", new Object[] { issue });
         this.issues.addInfo(issue);
         break;
         
      case WARN:
         logger.warn("Warning parsing hardware: {0}", new Object[] { issue });
         this.issues.addWarning(issue);
         break;

      case ERR:
         logger.error("Error parsing hardware: {0}", new Object[] { issue });
         this.issues.addError(issue);
         break;

      default:
         throw new IllegalArgumentException(
         		new StringBuilder("Unexpected fail-mode ").append(failMode).toString());
      }
   }
   
   /**
    * Records an error.
    * 
    * @param issue an error to record
    */
   private void recordError(final OvfIssue issue) {
      recordIssue(issue, FailMode.ERR);
   }
   
   /**
    * Checks if an RASD item collection contains a singleton.
    * Records an issue if inapplicable.
    * 
    * @param items the collection in question
    * @param failOnZero the fail mode for no items
    * @param failOnMultiple the fail mode for multiple items
    * @param textualDescription textual description
    * @return a singleton item of the only one
    */
   private ItemElement getSingletonElement(
         final Collection<ItemElement> items,
         final FailMode failOnZero,
         final FailMode failOnMultiple,
         final String textualDescription) {
      // The zero-item issue has no location because there is no element to point to.
      if (items.isEmpty()) {
         final OvfIssue issue = OvfIssue.createRequiredElementIssue(null,
               textualDescription);
         this.recordIssue(issue, failOnZero);
         return null;
      }
      
      // With several items none is chosen and null is returned. The issue points at the first item
      // only.
      if (items.size() > 1) {
         final ItemElement any = items.iterator().next();
         final Location location = any.getLocation();
         final OvfIssue issue = OvfIssue.createMultipleElementIssue(location,
               textualDescription);
         this.recordIssue(issue, failOnMultiple);
         return null;
      }
      
      return items.iterator().next();
   }
   
   /**
    * Searches single RASD item of given CIM resource type
    * in the hardware section of the OVF.
    * Records an issue if inapplicable.
    * 
    * @param cimResourceType a CIM resource type to retrieve items of
    * @param failOnZero the fail mode for no items
    * @param failOnMultiple the fail mode for multiple items
    * @param textualDescription textual description
    * @return a singleton item of the requested type or {@code null}
    */
   private ItemElement getSingletonItemOfType(
         final int cimResourceType,
         final FailMode failOnZero, 
         final FailMode failOnMultiple,
         final String textualDescription) {
      final Collection<ItemElement> itemsOfType = getItemsOfType(cimResourceType);
      return this.getSingletonElement(itemsOfType, failOnZero, failOnMultiple,
            textualDescription);
   }
   
   /**
    * Searches single RASD item of given CIM resource type
    * in the hardware section of the OVF.
    * Records an error if there are multiple items.
    * 
    * @param cimResourceType a CIM resource type to retrieve items of
    * @param textualDescription textual description
    * @return a singleton item of the requested type or {@code null}
    */
   private ItemElement getSingletonItemOfType(final int cimResourceType,
         final String textualDescription) {
      // A missing item is silent here; only duplicates count as an error.
      return this.getSingletonItemOfType(cimResourceType, FailMode.NONE,
            FailMode.ERR, textualDescription);
   }
   
   /**
    * Records an issue if an attribute or element is missing
    * from an RASD item.
    * 
    * @param item the item in which attribute or element is missing
    * @param qName the qualified name of the attribute or element
    * @param failMode fail mode
    */
   private void recordMissingElement(final ItemElement item,
         final QName qName,
         final FailMode failMode) {
      final Location location = item.getLocation();
      final OvfIssue issue = OvfIssue.createRequiredElementIssue(location, qName);
      this.recordIssue(issue, failMode);
   }
   
   /**
    * Records an issue about an attribute or element with an invalid enum value.
    * 
    * @param itemElement the RASD item containing the invalid attribute or
    *           element value
    * @param qName the qualified name of the attribute or element
    * @param value the value in question
    * @param validValues the collection of anticipated values
    * @param failMode failMode
    */
   private void recordElementInvalidEnumValue(
         final ItemElement itemElement,
         final QName qName, 
         final String value,
         final Collection<String> validValues, 
         final FailMode failMode) {
      final Location location = itemElement.getLocation();
      final OvfIssue issue = OvfIssue.createNotFoundInElementIssue(location,
            value, qName, validValues);
      
      this.recordIssue(issue, failMode);
   }
   
   /**
    * Retrieves the default failure mode for an RASD item.
    * 
    * @param itemElement the item in question
    * @return fail mode
    */
   private FailMode getFailMode(final ItemElement itemElement) {
      // Issues in non-required items are recorded as information rather than errors.
      if (itemElement.isRequired()) {
         return FailMode.ERR;
      } else {
         return FailMode.INFO;
      }
   }
   
   /**
    * Records an issue about an attribute or element with an invalid enum value.
    * 
    * @param itemElement the RASD item containing the invalid attribute or
    *           element value
    * @param qName the qualified name of the attribute or element
    * @param value the value in question
    * @param validValues the collection of anticipated values
    */
   private void recordElementInvalidEnumValue(
         final ItemElement itemElement,
         final QName qName, 
         final String value,
         final Collection<String> validValues) {
      this.recordElementInvalidEnumValue(itemElement, qName, value, validValues,
            FailMode.ERR);
   }
   
   /**
    * Records an issue about an attribute or element with an invalid enum value,
    * generating a record proportional to the fail mode of the containing item.
    * 
    * @param itemElement the RASD item containing the invalid attribute or
    *           element value
    * @param qName the qualified name of the attribute or element
    * @param value the value in question
    * @param validValues the collection of anticipated values
    */
   private void recordElementInvalidEnumValueConsiderRequired(
         final ItemElement itemElement,
         final QName qName, 
         final String value,
         final Collection<String> validValues) {
      final FailMode failMode = getFailMode(itemElement);
      this.recordElementInvalidEnumValue(itemElement, qName, value, validValues,
            failMode);
   }
   
   /**
    * Records an issue about an attribute or element with an invalid enum value.
    * 
    * @param element the RASD item containing the invalid attribute or
    *           element value
    * @param qName the qualified name of the attribute or element
    * @param value the value in question
    * @param validValues the collection of anticipated values
    * @param failMode failMode
    */
   private void recordAttributeInvalidEnumValue(
         final Element element,
         final QName qName, 
         final String value,
         final Collection<String> validValues,
         final FailMode failMode) {
      final Location location = element.getLocation();
      final OvfIssue issue = OvfIssue.createNotFoundInAttributeIssue(location,
            value, qName, validValues);
      
      this.recordIssue(issue, failMode);
   }
   
   /**
    * Records an issue about an item with an illegal reference.
    * 
    * @param element the RASD item containing the illegal reference attribute
    *           or element
    * @param referenceValue the value effecting the reference
    * @param referenceName the qualified name of the element with the reference
    * @param expectedReferedToClass the class of reference anticipated
    */
   private void recordInvalidReference(
         final Element element,
         final String referenceValue,
         final QName referenceName,
         final Class<?> expectedReferedToClass) {
      final Location location = element.getLocation();
      final OvfIssue issue = OvfIssue.createInvalidReferenceElementValueIssue(
            location, referenceValue, referenceName, expectedReferedToClass);
      
      this.recordError(issue);
   }
   
   /**
    * Records an issue about a {@code vmw:config} value that cannot
    * be parsed.
    * 
    * @param element the element containing the {@code vmw:config} value
    * @param key the name (key) of the {@code vmw:config}
    * @param value the invalid value
    * @param failMode the fail mode
    */
   private void recordVmwConfigValueInvalid(
         final Element element,
         final String key,
         final String value,
         final FailMode failMode) {
      final Location location = element.getLocation();
      final OvfIssue issue = OvfIssue.createInvalidVmwConfigValueIssue(
            location, value, key);
      
      this.recordIssue(issue, failMode);
   }
   
   /**
    * Retrieves a scalar element child from an RASD item.
    * 
    * @param item the RASD item
    * @param qName the name of the element
    * @param failOnMissing the fail mode
    * @return an element or {@code null} if missing
    */
   private Element getElement(final ItemElement item,
         final QName qName, 
         final FailMode failOnMissing) {
      final Element element = item.getElement(qName);
      if (element == null) {
         this.recordMissingElement(item, qName, failOnMissing);
      }
      return element;
   }
   
   /**
    * Gets value of RASD item scalar child element.
    * 
    * @param item the item element
    * @param qName the qualified name of the element
    * @param failOnMissing the fail mode
    * @return the element value
    */
   private String getElementValue(final ItemElement item,
         final QName qName, 
         final FailMode failOnMissing) {
      final String elementValue = item.getElementValue(qName);
      if (elementValue == null) {
         this.recordMissingElement(item, qName, failOnMissing);
      }
      return elementValue;
   }
   
   /**
    * Retrieves a {@code long} value of an RASD item scalar child.
    * 
    * @param item the RASD item element
    * @param qName the qualified name of the element or attribute
    * @param failOnMissing the fail mode for missing element
    * @param failOnParseError the fail mode for a number format exception
    * @return the {@code long} value of the element or {@code null}
    *         if not retrieved
    */
   private Long getElementLongValue(final ItemElement item,
         final QName qName, 
         final FailMode failOnMissing, 
         final FailMode failOnParseError) {
      final String stringValue = this.getElementValue(item, qName, failOnMissing);
      if (stringValue != null) {
         try {
            // Long.valueOf accepts only a plain, optionally signed decimal. Whitespace or a
            // fraction such as "1.5" is reported as not a number.
            return Long.valueOf(stringValue);
         } catch (final NumberFormatException e) {
            final Location location = item.getLocation();
            final OvfIssue issue = OvfIssue.createInvalidElementValueNotNumberIssue(
                  location, qName, stringValue);
            recordIssue(issue, failOnParseError);
            return null;
         }
      }
      return null;
   }
   
   /**
    * Retrieves a {@code long} value of an RASD item scalar child.
    * 
    * @param item the RASD item element
    * @param qName the qualified name of the element
    * @param failOnMissing the fail mode for missing element
    * @return the {@code long} value of the element or {@code null}
    *         if not retrieved
    */
   private Long getElementLongValue(final ItemElement item,
         final QName qName, 
         final FailMode failOnMissing) {
      return getElementLongValue(item, qName, failOnMissing, FailMode.ERR);
   }
   
   /**
    * Retrieves a {@code int} value of an RASD item scalar child.
    * 
    * @param item the RASD item element
    * @param qName the qualified name of the element
    * @param failOnMissing the fail mode for missing element
    * @param failOnParseError the fail mode for a number format exception
    * @return the {@code int} value of the element or {@code null}
    *         if not retrieved
    */
   private Integer getElementIntegerValue(final ItemElement item,
         final QName qName, 
         final FailMode failOnMissing, 
         final FailMode failOnParseError) {
      final String stringValue = this.getElementValue(item, qName, failOnMissing);
      if (stringValue != null) {
         try {
            return Integer.valueOf(stringValue);
         } catch (final NumberFormatException e) {
            final Location location = item.getLocation();
            final OvfIssue issue = OvfIssue.createInvalidElementValueNotNumberIssue(
                  location, qName, stringValue);
            this.recordIssue(issue, failOnParseError);
            return null;
         }
      }
      return null;
   }
   
   /**
    * Retrieves a {@code int} value of an RASD item scalar child.
    * 
    * @param item the RASD item element
    * @param qName the qualified name of the element
    * @param failOnMissing the fail mode for missing element
    * @return the {@code int} value of the element or {@code null}
    *         if not retrieved
    */
   private Integer getElementIntegerValue(final ItemElement item,
         final QName qName, 
         final FailMode failOnMissing) {
      return this.getElementIntegerValue(item, qName, failOnMissing, FailMode.ERR);
   }
   
   /**
    * Parses a canonical representation of a boolean string.
    * 
    * @param s the string to parse
    * @return a boolean value or {@code null} if not matched
    */
   private Boolean parseBoolean(final String s) {
      // Matching is exact and case-sensitive. "TRUE", "1" or " true" all yield null and are
      // reported by the callers.
      final String trueString = Boolean.TRUE.toString();
      final String falseString = Boolean.FALSE.toString();
      
      if (trueString.equals(s)) {
         return Boolean.TRUE;
      } else if (falseString.equals(s)) {
         return Boolean.FALSE;
      } else {
         return null;
      }
   }
   
   /**
    * Returns a collection of allowed boolean string representation.
    * 
    * @return a collection of strings
    */
   private Collection<String> getValidBooleanValues() {
      return Arrays.asList(Boolean.TRUE.toString(),
            Boolean.FALSE.toString());
   }
   
   /**
    * Retrieves a {@code boolean} value of an RASD item scalar child.
    * 
    * @param item the RASD item element
    * @param qName the qualified name of the element
    * @param failOnMissing the fail mode for missing element
    * @return the {@code boolean} value of the element or {@code null}
    *         if not found
    */
   private Boolean getElementBooleanValue(final ItemElement item,
         final QName qName, 
         final FailMode failOnMissing) {
      final String stringValue = getElementValue(item, qName, failOnMissing);
      if (stringValue != null) {
         final Boolean value = parseBoolean(stringValue);
         if (value != null) {
            return value;
         }
         final Collection<String> validValues = getValidBooleanValues();
         this.recordElementInvalidEnumValue(item, qName, stringValue, 
               validValues, FailMode.ERR);
         return null;
      }
      return null;
   }
   
   /**
    * Queries a vmw:config item for a string value.
    * If more than one vmw:config element with the same key exists
    * in the RASD, the first of them is read.
    * 
    * @param item the RASD item that has config items
    * @param key the key of desired value in a vmw:config item
    * @param failOnMissing the fail mode if the vmw:config item is missing
    * @return a string corresponding to the config item or null if not found
    */
   private String getVmwConfigValue(
         final ItemElement item,
         final String key,
         final FailMode failOnMissing) {
      // The first vmw:config with a matching key wins; later duplicates are ignored without an
      // issue.
      final Collection<Element> configElements
         = item.getElements(VmwConstants.VMW_CONFIG);
      for (final Element configElement : configElements) {
         final String curKey = configElement.getAttribute(VmwConstants.VMW_CONFIG_KEY);
         if (!key.equals(curKey)) {
            continue;
         }
         final String value = configElement.getAttribute(VmwConstants.VMW_CONFIG_VALUE);
         // Once the key matches, the value attribute is returned as read, and the missing-key
         // issue below is not recorded.
         return value;
      }
      final OvfIssue issue = OvfIssue.createRequiredElementIssue(item.getLocation(), key);
      this.recordIssue(issue, failOnMissing);
      return null;
   }
   
   /**
    * Queries a vmw:config item for a value and parses for a Boolean.
    * If more than one vmw:config element with the same key exists
    * in the RASD, the first of them is read.
    * 
    * @param item the RASD item that has config items
    * @param key the key of desired value in a vmw:config item
    * @param failOnMissing the fail mode if the vmw:config item is missing
    * @param failOnParseError the fail mode if the boolean cannot be parsed
    * @return a boolean corresponding to the config item or {@code null}
    *         if not found
    */
   private Boolean getVmwConfigBooleanValue(
         final ItemElement item,
         final String key,
         final FailMode failOnMissing,
         final FailMode failOnParseError) {
      final String stringValue = getVmwConfigValue(item, key, failOnMissing);
      if (stringValue != null) {
         final Boolean value = parseBoolean(stringValue);
         if (value != null) {
            return value;
         }
         recordVmwConfigValueInvalid(item, key, stringValue, failOnParseError);
         return null;
      }
      return null;
   }
   
   /**
    * Queries a vmw:config item for a value and parses for a Boolean.
    * If more than one vmw:config element with the same key exists
    * in the RASD, the first of them is read.
    * 
    * @param item the RASD item that has config items
    * @param key the key of desired value in a vmw:config item
    * @return a boolean corresponding to the config item or {@code null}
    *         if not found
    */
   private Boolean getVmwConfigBooleanValue(
         final ItemElement item,
         final String key) {
      // Defaults: a missing key is silent, and an unparsable value is an error.
      return this.getVmwConfigBooleanValue(item, key,
            DEF_VMW_CONFIG_MISSING, DEF_VMW_CONFIG_INVALID);
   }

   /**
    * Queries a vmw:config item for a value and parses for an integer.
    * If more than one vmw:config element with the same key exists
    * in the RASD, the first of them is read.
    * 
    * @param item the RASD item that has config items
    * @param key the key of desired value in a vmw:config item
    * @param failOnMissing the fail mode if the vmw:config item is missing
    * @param failOnParseError the fail mode if the integer cannot be parsed
    * @return an integer corresponding to the config item or {@code null}
    *         if not found
    */
   private Integer getVmwConfigIntegerValue(
         final ItemElement item,
         final String key,
         final FailMode failOnMissing,
         final FailMode failOnParseError) {
      final String stringValue = this.getVmwConfigValue(item, key,
            failOnMissing);
      if (stringValue != null) {
         try {
            return Integer.parseInt(stringValue);
         } catch (final NumberFormatException e) {
            this.recordVmwConfigValueInvalid(item, key, stringValue,
                  failOnParseError);
            return null;
         }
      }
      return null;
   }
   
   /**
    * Queries a vmw:config item for a value and parses for an integer.
    * If more than one vmw:config element with the same key exists
    * in the RASD, the first of them is read.
    * 
    * @param item the RASD item that has config items
    * @param key the key of desired value in a vmw:config item
    * @return an integer corresponding to the config item or {@code null}
    *         if not found
    */
   private Integer getVmwConfigIntegerValue(
         final ItemElement item,
         final String key) {
      return this.getVmwConfigIntegerValue(item, key,
            DEF_VMW_CONFIG_MISSING, DEF_VMW_CONFIG_INVALID);
   }

   /**
    * Retrieves the instance ID (primary key) of an RASD item
    * that is required by the OVF schema.
    * 
    * @param item the RASD item to retrieve the instance ID of
    * @return the instance ID or {@code null} if not retrieved
    * @throws HardwareConverterOvfFormatException if the instance ID cannot
    *            be located.
    */
   private String getInstanceID(final ItemElement item)
         throws HardwareConverterOvfFormatException {
      // A missing InstanceID is recorded as an error, and the parse is then aborted by the
      // exception.
      final String instanceId = getElementValue(item, Constants.RASD_INSTANCE_ID,
            FailMode.ERR);
      if (instanceId == null) {
         handledByOvfParser("Missing instanceID");
      }
      return instanceId;
   }
   
   /**
    * Records the fact that a non-required item has been skipped, so that
    * items referring to it can be handled accordingly.
    * 
    * @param item the item skipped
    */
   private void recordSkipped(final ItemElement item) {
      // Only non-required items are remembered. A required item that is rejected leaves references
      // to it unresolved.
      if (!item.isRequired()) {
         final String instanceId = getElementValue(item, Constants.RASD_INSTANCE_ID, FailMode.ERR);
         this.skippedNonRequiredInstanceIDs.add(instanceId);
      }
   }
   
   /**
    * Retrieves a section that must occur once and records
    * an issue if it does not.
    * 
    * @param <T> section class
    * @param sectionClass the class of section to record
    * @return the matching section or {@code null}
    */
   private <T extends Section> T getSection(final Class<T> sectionClass) {
      final String sectionClassName = sectionClass.getSimpleName();
      try {
         // A missing section is a warning and yields null.
         final T section = this.context.getSection(sectionClass);
         if (section != null) {
            return section;
         }

         // The section is missing, record the issue.
         final OvfIssue ovfIssue = OvfIssue.createMissingSectionIssue(sectionClass);
         this.recordIssue(ovfIssue, FailMode.WARN);
         return null;

      } catch (final MultipleElementsException e) {
         final int elementCount = e.getElements().size();
         handledByOvfParser("Multiple sections of type {0} ({1})",
               sectionClassName, elementCount);
         final OvfIssue ovfIssue = OvfIssue.createMultipleSectionIssue(
               sectionClass, elementCount);
         this.recordIssue(ovfIssue, FailMode.WARN);
         return null;
      }
   }
   
   /**
    * Finishes building a hardware unit builder and records its
    * instance ID in order to be returned on request.
    * 
    * @param diskCtrlItem the controller RASD item used as a key in the helper collection
    * @param nestedHardwareBuilder the hardware unit builder
    */
   private void finishAddAndRecord(
         final ItemElement diskCtrlItem,
         final NestedHardwareBuilder<?, ? extends HardwareReference<?>> nestedHardwareBuilder) {
      // The reference is stored under the item's InstanceID so that later disks, drives and slot
      // searches can find it. A later item with the same InstanceID replaces the entry.
      final String instanceID = this.getInstanceID(diskCtrlItem);
      final HardwareReference<?> reference = nestedHardwareBuilder.finishAndAdd();
      this.instanceIDToReference.put(instanceID, reference);
   }
   
   /**
    * Records an issue about an RASD item encountering an inappropriate reference
    * to a parent item.
    * 
    * @param item the RASD item with the bad reference
    * @param reference the bad reference
    * @param expectedReferenceClass the expected reference class
    */
   private void recordUnexpectedReferenceType(
         final ItemElement item,
         final HardwareReference<?> reference,
         final Class<?> expectedReferenceClass) {
      final Location location = item.getLocation();
      final QName parentQName = Constants.RASD_PARENT;
      final Integer parentId = getElementIntegerValue(item, parentQName,
            FailMode.WARN);
      final Class<?> actualReferenceClass = reference.getClass(); 
      final OvfIssue issue = OvfIssue
            .createInvalidReferenceTypeElementValueIssue(location,
                  Integer.toString(parentId), parentQName, 
                  actualReferenceClass.getSimpleName(),
                  expectedReferenceClass.getSimpleName());
      this.recordIssue(issue, FailMode.WARN);
   }

   /**
    * Propagates fields that are common to all hardware unit builders,
    * plus the PCI slot and connection state for builders that support them.
    * 
    * @param item the source RASD item
    * @param nestedBuilder the target builder
    */
   private void populateCommon(
         final ItemElement item,
         final NestedHardwareBuilderSupport<?, ?> nestedBuilder) {
      final String elementName = getElementValue(item, Constants.RASD_ELEMENT_NAME,
            FailMode.NONE);
      if (elementName != null) {
         nestedBuilder.setElementName(elementName);
      }
      
      final String instanceId = this.getInstanceID(item);
      nestedBuilder.setInstanceId(instanceId);
      
      final Location location = item.getLocation();
      nestedBuilder.setLocation(location);
      
      // The PCI slot comes from vmw:config. A missing key is silent, and an unparsable value is an
      // error.
      if (nestedBuilder instanceof PciSlotAwareBuilder) {
         // Set PCI slot
         final Integer pciSlotNumber = getVmwConfigIntegerValue(item,
               VmwConstants.VMW_CONFIG_KEY_PCI_SLOT);
         if (pciSlotNumber != null) {
            ((PciSlotAwareBuilder) nestedBuilder).setPciSlotNumber(pciSlotNumber);
         }
      }
      
      // AutomaticAllocation is reused as the start-connected flag. Only exact "true" or "false" is
      // accepted; anything else is an error and leaves the flag unset.
      if (nestedBuilder instanceof ConnectedAwareBuilder) {
         // Set present and connected
         final Boolean connected = getElementBooleanValue(item,
               Constants.RASD_AUTOMATIC_ALLOCATION, FailMode.NONE);
         if (connected != null) {
            ((ConnectedAwareBuilder) nestedBuilder).setStartConnected(connected);
         }
      }
   }
   
   /**
    * Ensures that all explicitly set slot numbers are unique and assigns
    * the lowest unused slot numbers to builders without one.
    * 
    * @param builders collection of builders
    */
   private void checkAndAssignBusNumbers(
         final Collection<? extends BusNumberAwareBuilder> builders) {
      HardwareConverterStaticFlags.assertBusNumberUniquePerType();
      
      // Slots are tracked per call, so uniqueness is enforced only among the builders passed in
      // together.
      final Set<Integer> usedSlots = new HashSet<Integer>();
      
      // Pass 1: Scan for duplicates with explicitly set slot numbers.
      for (final BusNumberAwareBuilder builder : builders) {
         final Integer slot = builder.getBusNumber();
         if (slot != null) {
            // A duplicate is recorded as an error, but both builders keep the clashing number.
            if (usedSlots.contains(slot)) {
               final Location location;
               if (builder instanceof NestedHardwareBuilderSupport) {
                  location = ((NestedHardwareBuilderSupport<?,?>) builder)
                     .getLocation();
               } else {
                  location = null;
               }
               final OvfIssue issue = OvfIssue.createDuplicateElementValueIssue(
                     location, Integer.toString(slot),
                     Constants.RASD_ADDRESS);
               this.recordError(issue);
            }
            usedSlots.add(slot);
         }
      }
      
      // Pass 2: Assign unused numbers for implicit builders.
      for (final BusNumberAwareBuilder builder : builders) {
         final Integer slot = builder.getBusNumber();
         if (slot == null) {
            // Implicit builders take the lowest free numbers in iteration order. Example: explicit
            // 0 and 2 with two implicit builders give 1 and then 3.
            int proposedSlot = 0;
            while (usedSlots.contains(proposedSlot)) {
               proposedSlot++;
            }
            builder.setBusNumber(proposedSlot);
            
            usedSlots.add(proposedSlot);
         }
      }
   }

   
   /**
    * Determines the hardware version from the preferred virtual hardware
    * section, falling back to the default version of the version provider.
    */
   private HardwareVersion determineVersion() {
      final VirtualSystemElement vs = input.getVirtualSystemElement();
      
      final HardwareVersionProvider versionProvider = context.getHardwareVersionProvider();

      HardwareVersion defaultVersion = versionProvider.getDefaultVersion();
      // A missing default is accepted only when the provider supports no versions at all; any
      // version is then allowed.
      if (defaultVersion == null) {
         final List<HardwareVersion> supportedVersions = versionProvider.getSupportedVersions();
         if (!supportedVersions.isEmpty()) {
            throw new AssertionError(
            		"Got no default version although there are supported versions");
         }
         defaultVersion = HardwareVersion.any();
      }

      final VirtualHardwareSectionElement preferredSection;
      final HardwareVersion preferredVersion;
      try {
         preferredSection = HardwareSectionSelector.getPreferredHardwareSection(
               vs, versionProvider);
         preferredVersion = HardwareSectionSelector
               .getPreferredHardwareVersion(vs, versionProvider);
      } catch (NoSupportedVersionsException e) {
         // When no section has a supported version, an error is recorded and parsing continues
         // with the default version.
         OvfIssue ovfIssue = e.getAsOvfIssue();
         this.recordError(ovfIssue);
         return defaultVersion;
      }
      
      final VirtualHardwareSectionElement.SystemElement systemElement = preferredSection.getSystem();
      // Without a System element or a VirtualSystemType, the default is used even if a preferred
      // version was found.
      if (systemElement == null) {
         logger.trace("No system element, defaulting to {0}",
               new Object[] { defaultVersion });
         return defaultVersion;
      }

      final Element virtualSystemType = systemElement.getVirtualSystemType();
      if (virtualSystemType == null) {
         logger.trace("No system type, defaulting to {0}",
               new Object[] { defaultVersion });

         return defaultVersion;
      }

      if (preferredVersion == null) {
         logger.warn("Unrecognized version {0}, will default to {1}",
               new Object[] { virtualSystemType.getTagValue(), defaultVersion });
         return defaultVersion;
      } else {
         return preferredVersion;
      }
   }

   /**
    * Reads the guest OS ID from the operating system section, or returns null if there is none.
    */
   private String determineOsId() {
      final VirtualSystemElement vs = input.getVirtualSystemElement();
      
      // Null when the virtual system has no operating system section; the configuration is then
      // looked up with a null OS.
      final OperatingSystemSectionElement osElement = EnvelopeUtils.getSection(vs,
            OperatingSystemSectionElement.class);
      return (osElement != null) ? OperatingSystemSectionUtils.getOsId(osElement)
            : null;
   }
   
   /**
    * Parse the hardware version and set it in {@link #builder}.
    * Parse the guest operating system and retrieve the hardware
    * configuration matching the hardware version and operating
    * system.
    * Stores the hardware version identified in {@link #hardwareVersion}.
    * Stores the {@code osId} identified in {@link #osId}.
    * Caches the {@link #hardwareConfiguration}.
    */
   private void handleVersion() {
      // getHardwareVersion and getHardwareConfiguration assert that these fields are set, so this
      // must run before every other handler.
      this.hardwareVersion = this.determineVersion();
      builder.setHardwareVersion(this.hardwareVersion);
      
      this.osId = this.determineOsId();
      logger.debug("Get hardware configuration for HW {0}, OS {1}...",
            new Object[] { this.hardwareVersion, this.osId });
      final HardwareConfigurationProvider hardwareConfigurationProvider 
         = context.getHardwareConfigurationProvider();
      this.hardwareConfiguration = hardwareConfigurationProvider.getFor(
            this.hardwareVersion, this.osId);
      logger.debug("Got hardware configuration for HW {0}, OS {1}: {2}",
            new Object[] { this.hardwareVersion, this.osId, this.hardwareConfiguration });
   }
   
   /**
    * Retrieve the cached hardware version.
    * 
    * @return the cached hardware version
    * @pre The hardware version has been parsed.
    */
   public HardwareVersion getHardwareVersion() {
      assert this.hardwareVersion != null : "Hardware version has not been set";
      return this.hardwareVersion;
   }
   
   /**
    * Retrieve the cached hardware configuration,
    * which was parsed at the same time as the version.
    * 
    * @return the hardware configuration matching the version
    * @pre The hardware version has been parsed.
    */
   private HardwareConfiguration getHardwareConfiguration() {
      assert this.hardwareConfiguration != null : "Hardware configuration has not been set";
      return this.hardwareConfiguration;
   }
   
   /**
    * Appends allocation options retrieved from an OVF hardware unit
    * to an allocation builder. All allocation parameters are optional.
    * 
    * @param item the OVF hardware unit descriptor
    * @param builder the builder to append to
    */
   private void appendAllocation(
         final ItemElement item,
         final AllocationBuilder builder) {
      
      // Precedence: a named level in Weight overrides the vmw:config sharesLevel. A numeric Weight
      // sets the share count and implies CUSTOM only when vmw:config gave no level. Example: a
      // vmw:config level together with Weight 2000 keeps that level and sets shares to 2000.
      SharesLevel sharesLevel = null;
      final String byVmwConfig = getVmwConfigValue(item,
            VmwConstants.VMW_CONFIG_KEY_SHARES_LEVEL, FailMode.NONE);
      if (byVmwConfig != null) {
         sharesLevel = RasdToSharesLevel.getFromRasdSharesLevel(byVmwConfig);
      }
      
      // Check weight
      final String weight = getElementValue(item, Constants.RASD_WEIGHT, FailMode.NONE);
      if (weight != null) {
         // Take override if valid
         final SharesLevel sharesLevelByWeight = RasdToSharesLevel
               .getFromRasdSharesLevel(weight);
         if (sharesLevelByWeight != null) {
            sharesLevel = sharesLevelByWeight;
         } else {
            // Attempt to parse a custom value
            try {
               final int shares = Integer.parseInt(weight); 
               builder.setShares(shares);
               if (sharesLevel == null) {
                  sharesLevel = SharesLevel.CUSTOM;
               }
            } catch (final NumberFormatException e) {
               // A Weight that is neither a known level nor an int, such as "1.5", is an error and
               // leaves shares unset.
               final Location location = item.getLocation();
               final OvfIssue issue = OvfIssue.createInvalidElementValueIssue(
                     location, Constants.RASD_WEIGHT, weight);
               recordIssue(issue, FailMode.ERR);
            }
         }
      }
      
      // Apply share level
      if (sharesLevel != null) {
         builder.setSharesLevel(sharesLevel);
      }
      
      // Check limit
      final Integer limit = getElementIntegerValue(item, Constants.RASD_LIMIT,
            FailMode.NONE);
      if (limit != null) {
         builder.setLimit(limit);
      }
      
      // Check reservation
      final Integer reservation = getElementIntegerValue(item, Constants.RASD_RESERVATION,
            FailMode.NONE);
      if (reservation != null) {
         builder.setReservation(reservation);
      }
      
      // The allocation is added only when something differs from the defaults; otherwise the begun
      // builder is never finished.
      if (!builder.isDefault()) {
         // Finish and confirm allocation
         builder.finishAndAdd();
      }
   }

   /**
    * Fills parameters related to the CPU
    * - count
    * - cores per socket
    * - allocation.
    * 
    * Records an error if the CPU count or cores per socket are out of range
    * specified by the {@link HardwareConfiguration}.
    * Records an error if the CPU count or cores per socket cannot be
    * parsed as integer.
    * Records a warning if the CPU count is missing.
    * Adds the CPU allocation only if it differs from the default.
    */
   private void handleCpu() {
      // A missing CPU item is silent. Several CPU items are an error, and none of them is used.
      final ItemElement cpuItem = getSingletonItemOfType(CimResourceType.PROCESSOR, "CPU");
      if (cpuItem == null) {
         return;
      }
      
      final Location location = cpuItem.getLocation();
      // CPU count
      final QName cpuNumAttr = Constants.RASD_VIRTUAL_QUANTITY;
      // A missing VirtualQuantity is a warning. A count above the configured maximum is recorded
      // as an error but still stored.
      final Integer cpuNums = getElementIntegerValue(cpuItem, cpuNumAttr,
            FailMode.WARN);
      if (cpuNums != null) {
         final Integer maxCpuNums 
            = getHardwareConfiguration().getMaximumNumCpus();
         
         if (maxCpuNums != null) {
            if (cpuNums > maxCpuNums) {
               final OvfIssue issue = OvfIssue.createInvalidElementValueOutOfRange(
                     location, cpuNumAttr, cpuNums.intValue(), Integer.valueOf(1), maxCpuNums);
               recordError(issue);
            }
         }
         
         builder.setCpuNums(cpuNums);
      }
      
      // Cores per socket
      final QName coresPerSocketAttr = VmwConstants.VMW_CORES_PER_SOCKET;
      final Integer coresPerSocket = this.getElementIntegerValue(cpuItem,
            coresPerSocketAttr, FailMode.NONE);
      if (coresPerSocket != null) {
         final Integer maxCoresPerSocket = getHardwareConfiguration()
               .getMaximumCoresPerSocket();

         if (maxCoresPerSocket != null) {
            if (coresPerSocket > maxCoresPerSocket) {
               final OvfIssue issue = OvfIssue.createInvalidElementValueOutOfRange(
                     location, coresPerSocketAttr, coresPerSocket.intValue(), Integer.valueOf(1),
                     maxCoresPerSocket);
               recordError(issue);
            }
         }
         
         // Cores per socket must divide the CPU count. Example: 8 CPUs with 4 cores per socket
         // passes (2 sockets), while 8 with 3 is an error. The check is skipped when the CPU count
         // is unknown.
         if (cpuNums != null && cpuNums % coresPerSocket != 0) {
            final OvfIssue issue = OvfIssue
                  .createInvalidCoresPerSocketIssue(location, coresPerSocket,
                        cpuNums);
            recordError(issue);
         }
         
         builder.setCpuCoresPerSocket(coresPerSocket);
      }
   
      // CPU allocation
      final AllocationBuilder cpuAllocBuilder = 
         this.builder.beginCpuAllocation();
      this.appendAllocation(cpuItem, cpuAllocBuilder);
   }
   
   /**
    * Fills parameters related to RAM
    * - size in MB
    * - allocation.
    * 
    * Records an error if the memory size is out of range specified
    * by the {@link HardwareConfiguration} and not exempted by
    * {@link HardwareConverterStaticFlags} or if the reservation
    * exceeds the memory size.
    * Adds the memory allocation only if it differs from the default.
    */
   private void handleMemory() {
      // A missing memory item is silent. Several memory items are an error, and none is used.
      final ItemElement memoryItem = getSingletonItemOfType(CimResourceType.MEMORY, "memory");
      if (memoryItem == null) {
         return;
      }
      
      // Compute number of bytes in one unit.
      final QName quantityUnitAttr = Constants.RASD_VIRTUAL_QUANTITY_UNITS;
      final String quantityUnit = getElementValue(memoryItem, quantityUnitAttr,
            FailMode.NONE);
      final QName allocationUnitAttr = Constants.RASD_ALLOCATION_UNITS;
      final String allocationUnit = getElementValue(memoryItem, allocationUnitAttr,
            FailMode.WARN);

      final long memoryBytes;
      // VirtualQuantityUnits takes precedence over AllocationUnits. With neither present, the
      // quantity is read as MB (2^20 bytes). A missing AllocationUnits is a warning even when
      // VirtualQuantityUnits is present.
      if (quantityUnit != null) {
         memoryBytes = CimUnitParser.parseUnitDef(quantityUnit,
               CimUnitParser.BASEUNIT_BYTE);
      } else if (allocationUnit != null) {
         memoryBytes = CimUnitParser.parseUnitDef(allocationUnit,
               CimUnitParser.BASEUNIT_BYTE);
      } else {
         memoryBytes = (long) Math.pow(2, 20);
      }

      // Parse the virtualQuantity element
      final QName memoryAttr = Constants.RASD_VIRTUAL_QUANTITY;
      final Long memoryUnit = getElementLongValue(memoryItem, memoryAttr,
            FailMode.WARN);

      // Compute the memory from units and bytes
      Integer memoryMb = null;
      if (memoryUnit != null) {
         // The unit size is converted into a factor of MB. Example: a unit of 2^30 bytes gives a
         // factor of 1024, so a VirtualQuantity of 4 becomes 4096 MB.
         final double memoryBytesDouble 
            = (double) memoryBytes / Math.pow(2, 20);
         final long memorySize = (long) (memoryUnit * memoryBytesDouble);
         // Results above Integer.MAX_VALUE are capped. Anything below 1 MB becomes 1, e.g. 512
         // units of 2^10 bytes (0.5 MB, truncated to 0) or a negative quantity.
         memoryMb = (memorySize > Integer.MAX_VALUE) ? Integer.MAX_VALUE
               : (int) memorySize;
         memoryMb = (memoryMb > 0) ? memoryMb : 1;
         
         // Check the memory requested to limits imposed by hardware
         final HardwareConfiguration cfg = getHardwareConfiguration();
         // Range checks run only when the static flag enables them; the size is stored either way.
         if (HardwareConverterStaticFlags.isEnforceMemoryLimits()) {
            final Integer minimumMemoryMb = cfg.getMinimumMemoryMb();
            final Integer maximumMemoryMb = cfg.getMaximumMemoryMb();
            if ((minimumMemoryMb != null && memoryMb < minimumMemoryMb) ||
                (maximumMemoryMb != null && memoryMb > maximumMemoryMb)) {
               final Location location = memoryItem.getLocation();
               final OvfIssue issue = OvfIssue.createInvalidElementValueOutOfRange(
                     location, memoryAttr, memoryMb.intValue(), minimumMemoryMb, maximumMemoryMb);
               this.recordError(issue);
            }
         }
         
         this.builder.setMemoryMb(memoryMb);
      }

      final AllocationBuilder memAllocBuilder =
         this.builder.beginMemoryAllocation();
      this.appendAllocation(memoryItem, memAllocBuilder);
            
      // Check that if memory reservation has been requested it does 
      // not exceed the configured RAM size of the VM
      if (memoryMb != null) {
         // The reservation is read again because appendAllocation does not return it. It is
         // compared directly with memoryMb, so it is taken to be in MB.
         final Integer reservation = getElementIntegerValue(memoryItem,
               Constants.RASD_RESERVATION, FailMode.NONE);
         if (reservation != null && reservation > memoryMb) {
            final Location location = memoryItem.getLocation();
            final OvfIssue issue = OvfIssue.createInvalidMemoryReservationIssue(
                  location, reservation, memoryMb);
            this.recordError(issue);
         }
      }
   }

   /**
    * Retrieves the name of storage group from the
    * {@link StorageSection} and applies it to the
    * hardware to build.
    */
   private void handleGlobalStorageGroup() {
      final StorageSection storageSection = context.getStorageSection(input);
      if (storageSection != null) {
         final String storageGroupId = storageSection.getGroup();
         final String storageGroupName = context.getStorageGroupName(storageGroupId);
         this.builder.setStorageGroupName(storageGroupName);
      }
   }

   /**
    * Converts a disk controller item from an OVF hardware section into a hardware unit
    * builder and registers it to the provided map of controller items to
    * controller builders. 
    * 
    * @param ctrlItem the controller item
    * @param type the controller type inherent to the peculiarities of the
    *           retrieved type of item
    * @param builders a map that will receive entries for controller items and
    *           controller builders
    */
   private void buildDiskController(
         final ItemElement ctrlItem,
         final DiskControllerType type,
         final Map<ItemElement, DiskControllerBuilder> builders) {
      
      // The builder is begun even for controllers rejected below. Rejected ones are never put into
      // builders, so they are never finished or registered.
      final DiskControllerBuilder diskControllerBuilder = this.builder.beginDiskController();
      this.populateCommon(ctrlItem, diskControllerBuilder);
      diskControllerBuilder.setType(type);

      final HardwareConfiguration cfg = getHardwareConfiguration();
      
      // Check if it is allowed based on HW version
      boolean invalid = false;
      boolean complainedAboutCount = false;
      final Integer maxControllerCount = cfg.getMaximumDiskControllerCount(type);
      final Location location = ctrlItem.getLocation();
      // This runs before the current controller is added, so builders.size() counts only the
      // controllers already accepted. Example: with a maximum of 4, a fifth valid item gives a
      // too-many issue with count 5. A maximum of 0 means the type is not supported on this
      // hardware version.
      if (maxControllerCount != null &&
          builders.size() >= maxControllerCount) {
         final OvfIssue issue;
         if (maxControllerCount == 0) {
            issue = OvfIssue.createControllerNotSupportedIssue(location, type,
                  getHardwareVersion());
         } else {
            final int actualCount = builders.size() + 1;
            
            issue = OvfIssue.createControllerTooManyIssue(
                  location, type, maxControllerCount.intValue(),
                  actualCount);
         }
         final FailMode failMode = getFailMode(ctrlItem);
         this.recordIssue(issue, failMode);
         complainedAboutCount = true;
         invalid = true;
      }
      
      // Check if it specifies the slot (bus number).
      final Integer address = getElementIntegerValue(ctrlItem, Constants.RASD_ADDRESS,
            FailMode.NONE);
      if (address != null) {
         // Valid bus numbers run from 0 to the maximum minus 1. The range error is suppressed when
         // the count was already reported for this item, and an out-of-range address does not
         // reject the controller.
         if (maxControllerCount != null && 
             address >= maxControllerCount && !complainedAboutCount) {
            final OvfIssue issue = OvfIssue.createInvalidElementValueOutOfRange(
                  location, Constants.RASD_ADDRESS, address.intValue(),
                  Integer.valueOf(0), maxControllerCount);
            this.recordError(issue);
         }
         diskControllerBuilder.setBusNumber(address);
      }
      
      // Check if it has a subtype for IDE or SATA or a subtype for SCSI.
      // Items of resource type 20 carry no checked subtype here.
      final QName resourceQName = Constants.RASD_RESOURCE_TYPE;
      final Integer rasdResourceType = getElementIntegerValue(ctrlItem,
            resourceQName, FailMode.ERR);
      
      final QName subResourceQName = Constants.RASD_RESOURCE_SUB_TYPE;
      final String rasdResourceSubTypeValues = getElementValue(ctrlItem, 
            subResourceQName, FailMode.NONE);
      
      final List<DiskControllerSubType> supportedTypes 
         = cfg.getDiskControllerSubTypes(type);
      
      DiskControllerSubType subType = null;
      if (CimResourceType.OTHER_STORAGE != rasdResourceType.intValue()) {
         if (rasdResourceSubTypeValues != null) {
            final List<DiskControllerSubType> specifiedSubTypes = 
               RasdToDiskControllerSubType.getFromRasdResourceSubTypes(
                  type, rasdResourceSubTypeValues);
            if (specifiedSubTypes.isEmpty()) {
               final Collection<String> validValues 
                  = RasdToDiskControllerSubType
                     .getSupportedRasdResourceSubTypes(type);
               this.recordElementInvalidEnumValue(ctrlItem, subResourceQName, 
                     rasdResourceSubTypeValues, validValues);
               invalid = true;
            } else {
               // Subtype specified, check if supported
               subType = selectDiskControllerSubType(specifiedSubTypes,
                     supportedTypes);
               if (subType == null) {
                  final Collection<String> validValues = new ArrayList<String>(
                        supportedTypes.size());
                  for (final DiskControllerSubType each : supportedTypes) {
                     final String rasdType = RasdToDiskControllerSubType
                           .getToRasdResourceSubType(type, each);
                     validValues.add(rasdType);
                  }
                  this.recordElementInvalidEnumValueConsiderRequired(ctrlItem,
                        subResourceQName, rasdResourceSubTypeValues,
                        validValues);
                  invalid = true;
               }
            }
         }
      }
      
      // With no valid specified subtype, the first subtype the configuration supports for this
      // type is used.
      if (subType == null && supportedTypes.size() > 0) {
         subType = supportedTypes.get(0);
      }
      if (subType != null) {
         diskControllerBuilder.setSubType(subType);
      }
      
      // Only accepted controllers take part in bus-number assignment and get an InstanceID entry.
      // Rejected non-required controllers are remembered as skipped so that their children are
      // graded accordingly.
      if (!invalid) {
         builders.put(ctrlItem, diskControllerBuilder);
      } else {
         this.recordSkipped(ctrlItem);
      }
   }
   
   /**
    * Selects a disk controller sub type among those specified,
    * if supported.
    * 
    * @param specifiedSubTypes specified sub types
    * @param supportedSubTypes subtypes supported by the HW and OS
    * @return a selected subtype from {@code specifiedSubTypes} ordered
    *         by {@link #SCSI_SUB_TYPES_ORDERED} or the first element
    *         or null if the intersection is empty
    */
   private DiskControllerSubType selectDiskControllerSubType(
         final List<DiskControllerSubType> specifiedSubTypes,
         final List<DiskControllerSubType> supportedSubTypes) {
      if (specifiedSubTypes.isEmpty()) {
         return null;
      }
      
      if (supportedSubTypes.isEmpty()) {
         return null;
      }
      
      final List<DiskControllerSubType> supportedAndSpecifiedSubTypes 
         = new ArrayList<>();
      for (final DiskControllerSubType t : specifiedSubTypes) {
         if (supportedSubTypes.contains(t)) {
            supportedAndSpecifiedSubTypes.add(t);
         }
      }
      
      if (supportedAndSpecifiedSubTypes.isEmpty()) {
         return null;
      }
      
      // Among the subtypes both specified and supported, the preference array decides. Example:
      // specified LSI_LOGIC_SAS then BUS_LOGIC, both supported, selects BUS_LOGIC. Non-SCSI
      // subtypes never match the array, so the first one in specified order is used.
      DiskControllerSubType subType = null;
      for (final DiskControllerSubType.ScsiSubType t : SCSI_SUB_TYPES_ORDERED) {
         if (supportedAndSpecifiedSubTypes.contains(t)) {
            subType = t;
            break;
         }
      }
      
      if (subType == null) {
         subType = supportedAndSpecifiedSubTypes.get(0);
      }
      
      return subType;
   }
   
   /**
    * Fill up the minimum number of disk controllers if needed.
    * 
    * @param builders the current builder pool for controllers of that type
    * @param type the type for which to fill up minimum numbers
    */
   private void fillUpMinimumControllers(
         final Collection<DiskControllerBuilder> builders,
         final DiskControllerType type) {
      if (HardwareConverterStaticFlags.isAddMinimumControllers()) {
         // Only accepted controllers count. Example: a minimum of 1 with no accepted controller of
         // the type adds one implied controller named "Minimum controller - n".
         final int currentCount = builders.size();
         final HardwareConfiguration cfg = getHardwareConfiguration();
         final Integer minimumCount = cfg.getMinimumDiskControllerCount(type);
         if (minimumCount != null) {
            if (currentCount < minimumCount) {
               logger.debug("There are {0} controllers in category {1}, "
                  + "should be {2} - adding",
                  new Object[] {currentCount, type, minimumCount});
               final int missingCount = minimumCount - currentCount;
               for (int i = 0; i < missingCount; i++) {
                  this.impliedDiskControllerHandler.addNewDiskController(type,
                     HardwareConverterStaticFlags.ADD_MINIMUM_CONTROLLERS_NAME_PREFIX);
               }
            }
         }
      }
   }
   
   /**
    * Finishes a collection of disk controller builders,
    * registering them in {@link #instanceIDToReference}, assigns a slot for
    * controllers that do not have one and fills up the minimum number of
    * controller requirements.
    * 
    * @param builderMap the builder pool for controllers of that type
    * @param type the disk controller category
    */
   private void finishDiskControllers(
         final Map<ItemElement, DiskControllerBuilder> builderMap,
         final DiskControllerType type) {

      final Collection<DiskControllerBuilder> builders = builderMap.values();
      // Bus numbers must be settled before finishAndAdd turns each builder into a reference.
      this.checkAndAssignBusNumbers(builders);
      
      for (Map.Entry<ItemElement, DiskControllerBuilder> entry : builderMap.entrySet()) {
         final ItemElement diskCtrlItem = entry.getKey(); 
         final DiskControllerBuilder diskControllerBuilder = entry.getValue();
         this.finishAddAndRecord(diskCtrlItem, diskControllerBuilder);
      }
      
      // Must follow the finishing loop. Implied controllers take the lowest slot not used by
      // controllers already registered in instanceIDToReference or already added as implied.
      this.fillUpMinimumControllers(builders, type);
   }

   /**
    * Constructs and stores hardware builders for each SCSI controller.
    */
   private void handleScsiControllers() {
      final DiskControllerType type = DiskControllerType.SCSI;
      final Collection<ItemElement> diskCtrlItems
         = this.getItemsOfType(CimResourceType.PARALLEL_SCSI_HBA);
      
      final Map<ItemElement, DiskControllerBuilder> builders
         = new LinkedHashMap<ItemElement, DiskControllerBuilder>();

      for (final ItemElement scsiItem : diskCtrlItems) {
         buildDiskController(scsiItem, type, builders);
      }
      
      this.finishDiskControllers(builders, type);
   }

   /**
    * Constructs and stores hardware builders for each NVMe controller.
    */
   private void handleNvmeControllers() {
      final DiskControllerType type = DiskControllerType.NVME;
      final Collection<ItemElement> storageItems =
         this.getItemsOfType(CimResourceType.OTHER_STORAGE);
      
      final Map<ItemElement, DiskControllerBuilder> builders
         = new LinkedHashMap<>();
      
      for (final ItemElement item : storageItems) {
         final String subType = getElementValue(
            item, Constants.RASD_RESOURCE_SUB_TYPE, FailMode.NONE);
         // Only a ResourceSubType of exactly "vmware.nvme" is taken as NVMe. Other type-20 items
         // are left to the SATA and NVDIMM handlers.
         if (!CimResourceSubType.NVME_CONTROLLER.equals(subType)) {
            continue;
         }
         
         buildDiskController(item, type, builders);
      }
      
      this.finishDiskControllers(builders, type);
   }

   /**
    * Constructs and stores hardware builders for each SATA controller.
    */
   private void handleSataControllers() {
      final DiskControllerType type = DiskControllerType.SATA;
      final Collection<ItemElement> storageItems =
         this.getItemsOfType(CimResourceType.OTHER_STORAGE);
      
      final Map<ItemElement, DiskControllerBuilder> builders
         = new LinkedHashMap<ItemElement, DiskControllerBuilder>();
      
      final Collection<String> lookForTypes
         = RasdToDiskControllerSubType.getSupportedRasdResourceSubTypes(type);
      
      for (final ItemElement item : storageItems) {
         final String subType = getElementValue(
            item, Constants.RASD_RESOURCE_SUB_TYPE, FailMode.NONE);
         // Type-20 items whose subtype is absent or not listed for SATA are ignored here.
         if (!lookForTypes.contains(subType)) {
            continue;
         }
         
         buildDiskController(item, type, builders);
      }
      
      this.finishDiskControllers(builders, type);
   }

   /**
    * Constructs and stores hardware builders for each IDE controller.
    */
   private void handleIdeControllers() {
      final DiskControllerType type = DiskControllerType.IDE;
      final Collection<ItemElement> ideItems
         = this.getItemsOfType(CimResourceType.IDE_CONTROLLER);
      
      final Map<ItemElement, DiskControllerBuilder> builders
         = new LinkedHashMap<ItemElement, DiskControllerBuilder>();

      for (final ItemElement ideItem : ideItems) {
         this.buildDiskController(ideItem, type, builders);
      }

      this.finishDiskControllers(builders, type);
   }
   
   /**
    * Constructs and stores hardware builders for each USB controller.
    * Does not check if number of controllers is within range.
    */
   private void handleUSBControllers() {
      final Collection<ItemElement> usbControllerItems
         = this.getItemsOfType(CimResourceType.USB_CONTROLLER);
      
      for (final ItemElement usbControllerItem : usbControllerItems) {
         final USBControllerBuilder usbControllerBuilder =
            this.builder.beginUSBController();
         populateCommon(usbControllerItem, usbControllerBuilder);
         
         // Set USB controller type
         QName typeQName = Constants.RASD_RESOURCE_SUB_TYPE;
         String typeString = getElementValue(usbControllerItem, typeQName,
               FailMode.NONE);
         if (StringUtils.isBlank(typeString)) {
            // A blank subtype falls back to the configuration's recommended type. If that is null,
            // the type stays unset.
            typeString = this.hardwareConfiguration.getRecommendedUSBController(); 
         }
         if (typeString != null) {   
            final USBControllerType type
               = RasdToUSBControllerType.getFromRasdUSBControllerType(typeString);
            if (type != null) {
               usbControllerBuilder.setType(type);
            } else {
               final Collection<String> validValues
                  = RasdToUSBControllerType.getSupportedUSBControllerTypeRasdValues();
               recordElementInvalidEnumValue(usbControllerItem, typeQName,
                     typeString, validValues);
            }
         }
         
         // Set auto-connect devices
         final Boolean autoConnect = getVmwConfigBooleanValue(
            usbControllerItem, VmwConstants.USBControllerConstants.VMW_CONFIG_KEY_AUTO_CONNECT_DEVICES);
         if (autoConnect != null) {
            usbControllerBuilder.setAutoConnect(autoConnect);
         }
         
         // Set EHCI PCI ID
         final Integer ehciPciSlotNumber = getVmwConfigIntegerValue(
            usbControllerItem, VmwConstants.USBControllerConstants.VMW_CONFIG_KEY_EHCI_PCI_SLOT);
         if (ehciPciSlotNumber != null) {
            usbControllerBuilder.setEhciPciSlotNumber(ehciPciSlotNumber);
         }
         
         // USB controllers are not registered in instanceIDToReference, so no item can name one as
         // its parent.
         usbControllerBuilder.finishAndAdd();
      }
   }
   
   /**
    * Constructs and stores hardware builders for each disk controller
    * of known type and checks if the HW version supports their presence
    * and how many there may be.
    */
   private void handleControllers() {
      // initializing the builders
      this.handleScsiControllers();
      // Each controller type is handled separately, so limits, counts and bus numbers are
      // independent per type.
      this.handleSataControllers();
      this.handleIdeControllers();
      this.handleNvmeControllers();
      this.handleUSBControllers();
   }

   /**
    * Accepts a disk or drive item and
    * 
    * - retrieves the disk controller reference held in a RASD_PARENT element
    * - resolves that reference to the builder the instance ID of which it refers to
    * - checks the type of the referenced controller against the allowed
    *   disk controller types
    * - returns a reference to the controller builder, a sentinel reference
    *   if the reference is invalid, or null if the parent is not specified.
    * 
    * @param item the drive or disk item to resolve the disk controller of
    * @param restrictToTypes an allowed controller types to check returned
    *           controllers against.
    * @return a reference to the disk controller pointed to by the
    *          {@code RASD_PARENT} element of the drive or disk item,
    *          a sentinel reference for skipped or invalid controllers,
    *          or {@code null} if the parent is not specified.
    */
   private DiskControllerReference getDiskControllerReference(
         final ItemElement item,
         final Collection<DiskControllerType> restrictToTypes) {
      FailMode failOnMissing;
      // With the flag set, a missing Parent is silent and the item is left for the placer.
      // Otherwise it is an error, and handleDisksAndDrives then adds no disk or drive at all.
      if (HardwareConverterStaticFlags.isAllowUnspecifiedController()) {
         // Dissolve the issue - will still record as a "none" issue.
         failOnMissing = FailMode.NONE;
      } else {
         failOnMissing = FailMode.ERR;
      }
      final QName parentQName = Constants.RASD_PARENT;
      final String parentId = this.getElementValue(item, parentQName, failOnMissing);
      if (parentId == null) {
         return null;
      }
      
      final Class<DiskControllerReference> expectedReferenceClass 
         = DiskControllerReference.class;
      // The skipped check comes first, so a reference to a dropped optional controller is graded
      // by this item's own required flag rather than reported as an unknown ID.
      if (this.skippedNonRequiredInstanceIDs.contains(parentId)) {
         final Location location = item.getLocation();
         final OvfIssue issue = OvfIssue.createInvalidReferenceElementValueIssue(
             location, parentId, parentQName, expectedReferenceClass);

         final FailMode failMode = this.getFailMode(item);
         this.recordIssue(issue, failMode);
         return DiskControllerReference.SKIPPED_NOT_REQUIRED;
      }
      
      // Obtain the reference to the disk controller created to parent this item.
      final HardwareReference<?> reference = this.instanceIDToReference.get(parentId);
      
      // An unknown InstanceID is always an error, including a reference to a rejected required
      // controller.
      if (reference == null) {
         this.recordInvalidReference(item, parentId, parentQName, expectedReferenceClass);
         return DiskControllerReference.INVALID_REFERENCE;
      }
      if (!expectedReferenceClass.isInstance(reference)) {
         this.recordUnexpectedReferenceType(item, reference, expectedReferenceClass);
         return DiskControllerReference.INVALID_REFERENCE_NOT_CTRL;
      }
      
      final DiskControllerReference ctrlReference
         = expectedReferenceClass.cast(reference);
      
      // Check if the referenced controller is a disk controller
      // of the appropriate type.
      final DiskControllerType type = ctrlReference.getType();
      // The controller exists but is of a type this configuration does not allow for this kind of
      // device.
      if (!restrictToTypes.contains(type)) {
         final Location location = item.getLocation();
         final OvfIssue issue = OvfIssue.createInvalidReferenceTypeElementValueIssue(
               location, parentId, parentQName, type, restrictToTypes);
         final FailMode failMode = this.getFailMode(item);
         this.recordIssue(issue, failMode);
         return DiskControllerReference.INVALID_CTRL_TYPE;
      }
      
      return ctrlReference;
   }
   
   /**
    * Strips the first matching prefix from the host resource of an item.
    * 
    * @param item the RASD item
    * @param expectedPrefixes the accepted prefixes
    * @return the host resource without the prefix or {@code null}
    */
   private String getHostResourceReference(final ItemElement item, final String... expectedPrefixes)  {
      final Location location = item.getLocation();
      String suffix = null;
      final QName hostResourceQName = Constants.RASD_HOST_RESOURCE;
      final String hostResource = getElementValue(item, hostResourceQName, FailMode.NONE);
      // A blank HostResource, or a call with no prefixes, yields null without an issue.
      if (StringUtils.isNotBlank(hostResource) && expectedPrefixes != null && expectedPrefixes.length > 0) {
         for (final String prefix : expectedPrefixes) {
            // The first matching prefix wins, so order the longer prefix first. Example:
            // "ovf:/disk/vmdisk1" yields "vmdisk1".
            if (hostResource.startsWith(prefix)) {
               suffix = hostResource.substring(prefix.length());
               break;
            }
         }

         if (suffix == null) {
            handledByOvfParser("Invalid host resource for item: {0}",
                  hostResource);
            final OvfIssue ovfIssue = OvfIssue.createInvalidElementValueMalformed(
                  location, hostResourceQName, hostResource);
            this.recordIssue(ovfIssue, FailMode.WARN);
         }
      }
      return suffix;
   }
   
   /**
    * Adds an image to a builder if the passed file reference is not blank.
    * 
    * @param fileRef the file reference
    * @param contentId the disk image content ID, or null if the disk is 
    *           not based on DiskSection
    * @param target the target
    */
   private void addImageIfNotBlank(
         final String fileRef,
         final String contentId,
         final ImageAwareBuilder target) {
      if (StringUtils.isNotBlank(fileRef)) {
         final ImageBuilder imageBuilder = target.beginImage();
         // The file reference is looked up in the References section, and the image takes its href
         // and size from there.
         final EnvelopeElement.References.FileElement fileElement = context.getFileElement(fileRef);
         final String imageName = fileElement.getHref();
         imageBuilder.setName(imageName);
         
         final long imageSize = fileElement.getSize();
         imageBuilder.setSize(imageSize);
         
         imageBuilder.setContentId(contentId);
         
         imageBuilder.finishAndAdd();            
      }
   }
   
   /**
    * Adds a known disk as an image to a builder and fills its populated
    * and capacity details. The process is iterative up to read
    * populated size of all parent images.
    * 
    * @param disk the OVF disk element describing the disk
    * @param target the target builder
    */
   private void appendDiskDetails(
         final DiskSection.Disk disk,
         final DiskSectionAwareBuilder target) {
      // A capacity property makes the capacity dynamic, with the allocation unit kept alongside
      // it; otherwise the fixed capacity in bytes is used.
      final String capacityProperty = disk.getCapacityProperty();
      if (capacityProperty != null) {
         target.setDynamicDiskCapacityPropertyKey(capacityProperty);
         target.setDynamicDiskAllocationUnit(disk.getAllocationUnit());
      } else {
         final long capacityInBytes = disk.getCapacityInBytes();
         target.setCapacity(capacityInBytes);
      }
      
      // Write out information for each disk image beginning with the most local.
      long populatedSize = 0;
      
      HardwareConverterStaticFlags.assertDiskImagesBottomUp();
      DiskSection.Disk curDisk = disk;
      // Walks from the disk up its parentRef chain and adds one image per level, starting with the
      // most local. Example: populated sizes of 100, -1 and 300 along the chain sum to 400.
      while (curDisk != null) {
         final long curPopulatedSize = curDisk.getPopulatedSize();
         // -1 marks an undefined populated size
         if (curPopulatedSize != -1L) {
            populatedSize += curPopulatedSize;
         }
         final String fileRef = curDisk.getFileRef();

         this.addImageIfNotBlank(fileRef, curDisk.getDiskId(), target);
         
         final String parentDiskId = curDisk.getParentRef();
         // A parent lookup needs the DiskSection. An unknown parent ID ends the chain.
         if (parentDiskId != null) {
            final DiskSection diskSection = this.getSection(DiskSection.class);
            curDisk = diskSection != null ? diskSection.getDisk(parentDiskId) : null;
         } else {
            curDisk = null;
         }
      }
      
      target.setPopulatedSize(populatedSize);
   }
   
   private void appendDiskHostResourceDetails(
         final ItemElement diskItem,
         final DiskSectionAwareBuilder target) {
      // Throws if the stripped ID does not name a disk in the DiskSection.
      final String diskId = getHostResourceReference(diskItem,
         "ovf:/disk/", "/disk/");
      if (diskId != null) {
         final DiskSection diskSection = this.getSection(DiskSection.class);
         final DiskSection.Disk disk = diskSection != null ? diskSection.getDisk(diskId) : null;
         if (disk != null) {
            this.appendDiskDetails(disk, target);
         } else {
            handledByOvfParser("Invalid disk reference {0}", diskId);
         }
      } else {
         this.recordMissingElement(diskItem, Constants.RASD_HOST_RESOURCE, FailMode.ERR);
      }
   }
   
   /**
    * The storage group is optional; when present, its ID is resolved to a name through the
    * context.
    */
   private void appendDiskStorageGroupDetails(
         final ItemElement diskItem,
         final DiskBuilder target) {
      // Retrieve the optional storage group ID
      final String storageGroupId = getElementValue(diskItem,
            VmwConstants.VMW_STORAGE_GROUP, FailMode.NONE);
      if (storageGroupId == null) {
         return;
      }
      
      // Obtain the storage group matching the ID
      final String storageGroupName = this.context.getStorageGroupName(storageGroupId);
      target.setStorageGroupName(storageGroupName);
   }
   
   /**
    * Queries a {@link DiskBuilder} or {@link DriveBuilder} for an address on parent
    * (i.e., disk controller).
    * 
    * @param item the item
    * @return the "address on parent" implying the slot on the disk
    *         controller or {@code null} if slot unspecified.
    */
   private Integer getUnitNumberOnController(
         final ItemElement item) {
      FailMode failOnMissing;
      // With the flag set, a missing AddressOnParent is silent; otherwise it is an error, and
      // placement of all disks and drives is abandoned.
      if (HardwareConverterStaticFlags.isAllowUnspecifiedSlotOnController()) {
         // Dissolve the issue - will still record as a "none" issue.
         failOnMissing = FailMode.NONE;
      } else {
         failOnMissing = FailMode.ERR;
      }
      final Integer unitNumber = getElementIntegerValue(item,
            Constants.RASD_ADDRESS_ON_PARENT, failOnMissing);
      return unitNumber;
   }
   
   /**
    * Constructs and stores hardware builders for each disk.
    */
   private Collection<DiskBuilder> handleDisks() {
         
      // Parse linked disks.
      final Collection<ItemElement> diskItems
         = getItemsOfType(CimResourceType.DISK_DRIVE);
      final Collection<DiskBuilder> result = new ArrayList<DiskBuilder>(
         diskItems.size());
      final HardwareConfiguration cfg = getHardwareConfiguration();
      final Collection<DiskControllerType> supportedTypes = cfg.getSupportedControllersForDisks();
      
      for (final ItemElement diskItem : diskItems) {
         boolean invalid = false;
         // A builder is begun for every disk item. Only disks without an invalid parent are
         // returned and later finished.
         final DiskBuilder diskBuilder = this.builder.beginDisk();
         this.populateCommon(diskItem, diskBuilder);
         
         // Retrieve the parent controller.
         final DiskControllerReference ctrlRef =
            this.getDiskControllerReference(diskItem, supportedTypes);
         if (ctrlRef != null) {
            if (DiskControllerReference.isInvalid(ctrlRef)) {
               invalid = true;
            } else {
               diskBuilder.setDiskControllerReference(ctrlRef);
            }
         }
         
         // Check if slot is specified.
         final Integer unitNumber = this.getUnitNumberOnController(diskItem);
         if (unitNumber != null) {
            diskBuilder.setUnitNumber(unitNumber);
         }
         
         // Retrieve information about the disk.
         this.appendDiskHostResourceDetails(diskItem, diskBuilder);
         
         // Append information about the storage group
         this.appendDiskStorageGroupDetails(diskItem, diskBuilder);
         
         if (!invalid) {
            result.add(diskBuilder);
         } else {
            this.recordSkipped(diskItem);
         }
      }
      
      return result;
   }
   
   /**
    * Constructs and stores hardware builders for each drive.
    */
   private Collection<DriveBuilder> handleDrives() {
      final int[] cimResourceTypes = CimToDriveType
         .getCimResourceTypesForDrives();
   
      final Collection<ItemElement> driveItems
         = getItemsOfType(cimResourceTypes);
      final Collection<DriveBuilder> result = new ArrayList<DriveBuilder>(
         driveItems.size());
      
      final HardwareConfiguration cfg = getHardwareConfiguration();
      final List<DiskControllerType> supportedTypes = cfg.getSupportedControllersForDrives();
      
      for (final ItemElement driveItem : driveItems) {
         boolean invalid = false;
         final DriveBuilder driveBuilder = this.builder.beginDrive();
         this.populateCommon(driveItem, driveBuilder);
         
         // Retrieve the parent controller.
         final DiskControllerReference ctrlRef =
            this.getDiskControllerReference(driveItem, supportedTypes);
         if (ctrlRef != null) {
            if (DiskControllerReference.isInvalid(ctrlRef)) {
               invalid = true;
            } else {
               driveBuilder.setDiskControllerReference(ctrlRef);
            }
         }
         
         // Check if slot is specified.
         final Integer unitNumber =
            this.getUnitNumberOnController(driveItem);
         if (unitNumber != null) {
            driveBuilder.setUnitNumber(unitNumber);
         }
         
         final int resourceType = driveItem.getResourceType();
         
         final DriveType driveType = CimToDriveType.getDriveType(resourceType);
         // Cannot fail for items selected by the same CimToDriveType resource types.
         assert driveType != null : "No drive type";
         driveBuilder.setType(driveType);
         
         // Check if the subtype is specified.
         final QName driveSubTypeQName = Constants.RASD_RESOURCE_SUB_TYPE;
         final String resourceSubType = getElementValue(
            driveItem, driveSubTypeQName, FailMode.NONE);
         if (resourceSubType != null) {
            final DriveSubType subType
               = RasdToDriveSubType.getFromRasdResourceSubType(resourceSubType);
            // An unknown drive subtype is an error, but the drive is still kept.
            if (subType != null) {
               driveBuilder.setSubType(subType);
            } else {
               final Collection<String> validValues
                  = RasdToDriveSubType.getSupportedDriveSubTypeRasdValues();
               this.recordElementInvalidEnumValue(driveItem,
                     driveSubTypeQName, resourceSubType, validValues);
            }
         }
         
         // Store image location
         final String fileRef = getHostResourceReference(driveItem,
         "ovf:/file/", "/file/");
         this.addImageIfNotBlank(fileRef, null, driveBuilder);
         
         if (!invalid) {
            result.add(driveBuilder);
         } else {
            this.recordSkipped(driveItem);
         }
      }
      
      return result;
   }

   /**
    * Constructs and stores hardware builders for each disk and drive
    * if there are no leftover without controllers and slots.
    */
   private void handleDisksAndDrives() {

      final Collection<DiskBuilder> diskBuilders = handleDisks();
      final Collection<DriveBuilder> driveBuilders = handleDrives();
      final int builderCount = diskBuilders.size() + driveBuilders.size();
      final Collection<DiskControllerAwareBuilder> builders = 
         new ArrayList<DiskControllerAwareBuilder>(builderCount);
      builders.addAll(diskBuilders);
      builders.addAll(driveBuilders);
      
      // Check if all controller references have been set.
      // If not, give up.
      if (!HardwareConverterStaticFlags.isAllowUnspecifiedController()) {
         // Any disk or drive without a Parent stops placement of all of them. None is finished,
         // and the missing element was already recorded as an error when it was read.
         for (final DiskControllerAwareBuilder ctrlAwareBuilder : builders) {
            final DiskControllerReference ctrlReference
               = ctrlAwareBuilder.getDiskControllerReference();
            if (ctrlReference == null) {
               return;
            }
         }
      }
      
      // Check if all unit numbers have been set.
      // If not, give up.
      if (!HardwareConverterStaticFlags.isAllowUnspecifiedSlotOnController()) {
         // The same all-or-nothing rule applies to AddressOnParent.
         for (final DiskControllerAwareBuilder ctrlAwareBuilder : builders) {
            final Integer unitNumber = ctrlAwareBuilder.getUnitNumber();
            if (unitNumber == null) {
               return;
            }
         }
      }
      
      final DiskDrivePlacerContextImpl placerContext
         = new DiskDrivePlacerContextImpl();
      // The placer may add implied controllers through placerContext. Any placer issue leaves
      // every disk and drive unfinished.
      final Collection<DiskDrivePlacer.DiskDrivePlacerIssue> addToControllerResult
         = DiskDrivePlacer.addToControllers(placerContext, builders);
      if (addToControllerResult.size() > 0) {
         // Cannot fix, signal issues
         for (final DiskDrivePlacer.DiskDrivePlacerIssue placerIssue : addToControllerResult) {
            final OvfIssue ovfIssue = placerIssue.asOvfIssue();
            this.recordError(ovfIssue);
         }
         return;
      }
      
      // Finish the builders.
      for (final DiskBuilder diskBuilder : diskBuilders) {
         // Builders are finished only after placement succeeds, so disks and drives are never
         // added partially.
         diskBuilder.finishAndAdd();
      }
      for (final DriveBuilder driveBuilder : driveBuilders) {
         driveBuilder.finishAndAdd();
      }
   }
   
   /**
    * Constructs and stores hardware builders for each floppy drive.
    */
   private void handleFloppies() {
      final Collection<ItemElement> floppyItems
         = getItemsOfType(CimResourceType.FLOPPY_DRIVE);
      
      final Integer maxCount = 
         getHardwareConfiguration().getMaximumFloppyCount();
      final int floppyCount = floppyItems.size();
      
      // Example: a maximum of 2 with 4 floppies makes items 3 and 4 excess. A single issue is
      // recorded, placed at the excess item with the worst fail mode, which is ERR if either is
      // required.
      if (maxCount != null && floppyCount > maxCount) {
         final List<ItemElement> asList =
            new ArrayList<ItemElement>(floppyItems);
         ItemElement itemWithWorstFailMode = null;
         FailMode worstFailMode = null;

         final Collection<ItemElement> excessiveFloppyItems
            = asList.subList(maxCount, floppyCount);
         for (final ItemElement excessiveFloppyItem
               : excessiveFloppyItems) {
            final FailMode curFailMode
               = this.getFailMode(excessiveFloppyItem);
            if (itemWithWorstFailMode != null &&
                !curFailMode.isWorseThan(worstFailMode)) {
               continue;
            }
            itemWithWorstFailMode = excessiveFloppyItem;
            worstFailMode = curFailMode;
         }
         
         assert itemWithWorstFailMode != null;
         final Location location = itemWithWorstFailMode.getLocation();
         final OvfIssue issue = OvfIssue.createFloppyTooManyIssue(
               location, maxCount, floppyCount);
         this.recordIssue(issue, worstFailMode);
      }
      
      final Collection<FloppyBuilder> builders 
         = new ArrayList<FloppyBuilder>();

      for (final ItemElement floppyItem : floppyItems) {
         boolean invalid = false;
         // The limit counts accepted floppies only, so a floppy rejected for its subtype does not
         // use up a place.
         if (maxCount != null && maxCount == builders.size()) {
            // Try to add a floppy but cannot because of the limit.
            invalid = true;
         }
         
         final FloppyBuilder floppyBuilder = this.builder.beginFloppy();
         this.populateCommon(floppyItem, floppyBuilder);
         
         // Check if slot is specified.
         Integer unitNumber = getElementIntegerValue(floppyItem,
               Constants.RASD_ADDRESS_ON_PARENT, FailMode.NONE);
         if (unitNumber != null) {
            // For floppies, AddressOnParent serves as the bus number; free numbers are assigned
            // below to floppies without one.
            floppyBuilder.setBusNumber(unitNumber);
         }
         
         // Check if the subtype is specified.
         final QName typeQName = Constants.RASD_RESOURCE_SUB_TYPE;
         final String resourceSubType = getElementValue(floppyItem,
            typeQName, FailMode.NONE);
         if (resourceSubType != null) {
            final FloppyType type
               = RasdToFloppyType.getFromRasdFloppyType(resourceSubType);
            if (type != null) {
               floppyBuilder.setType(type);
            } else {
               final Collection<String> validValues
                  = RasdToFloppyType.getSupportedFloppyTypeRasdValues();
               this.recordElementInvalidEnumValueConsiderRequired(
                  floppyItem, typeQName, resourceSubType, validValues);
               invalid = true;
            }
         }
         
         // Store image location
         final String fileRef = getHostResourceReference(floppyItem,
            "ovf:/file/", "/file/");
         this.addImageIfNotBlank(fileRef, null, floppyBuilder);
         
         if (!invalid) {
            builders.add(floppyBuilder);
         } else {
            this.recordSkipped(floppyItem);
         }
      }

      // Assign slot numbers.
      this.checkAndAssignBusNumbers(builders);
      
      for (final FloppyBuilder floppyBuilder : builders) {
         floppyBuilder.finishAndAdd();
      }
   }
   
   /**
    * Constructs and stores hardware builders for each network adapter.
    * Does not check if number of network adapters is within range.
    */
   private void handleNetwork() {
      final Collection<ItemElement> networkAdapterItems
         = getItemsOfType(CimResourceType.ETHERNET_ADAPTER);
      
      final Collection<NetworkAdapterBuilder> builders
         = new ArrayList<NetworkAdapterBuilder>();

      // Only some adapters may have an explicit order.
      // Put the ones with one aside here.
      final SortedMap<Integer,NetworkAdapterBuilder> orderedBuilders
         = new TreeMap<Integer,NetworkAdapterBuilder>();
      
      for (final ItemElement item : networkAdapterItems) {
         final NetworkAdapterBuilder networkAdapterBuilder
            = this.builder.beginNetworkAdapter();
         this.populateCommon(item, networkAdapterBuilder);
         boolean invalid = false;
         
         final QName controllerTypeQName = Constants.RASD_RESOURCE_SUB_TYPE;
         final String adapterType = getElementValue(item, controllerTypeQName,
            FailMode.WARN);
         if (adapterType != null) {
            final Collection<NetworkAdapterType> supportedTypes = 
               getHardwareConfiguration().getNetworkAdapterTypes(); 
            final NetworkAdapterType type =
               RasdToNetworkAdapterType.getFromRasdResourceType(adapterType);
            // A subtype that parses but is not supported by this configuration is only a warning,
            // and the adapter keeps it. An unparsable subtype rejects the adapter.
            if (type == null || !supportedTypes.contains(type)) {
               final Collection<String> validValues =
                  new ArrayList<String>(supportedTypes.size());
               for (final NetworkAdapterType each : supportedTypes) {
                  final String rasdValue =
                     RasdToNetworkAdapterType.getToRasdResourceType(each);
                  validValues.add(rasdValue);
               }
               
               if (type == null) {
                  this.recordElementInvalidEnumValue(item,
                        controllerTypeQName, adapterType, validValues);
                  invalid = true;
               } else {
                  this.recordAttributeInvalidEnumValue(item, controllerTypeQName,
                        adapterType, validValues, FailMode.WARN);
                  networkAdapterBuilder.setType(type);
               }
            } else {
               networkAdapterBuilder.setType(type);
            }
         }
         
         // A missing Connection is a warning; the adapter is kept without a network name.
         final Element connectionElement = getElement(
            item, Constants.RASD_CONNECTION, FailMode.WARN);
         if (connectionElement != null) {
            final String networkName = connectionElement.getTagValue();
            networkAdapterBuilder.setNetworkName(networkName);
         }
         
         // For network adapters, Address holds the MAC address.
         final String macAddress = getElementValue(
            item, Constants.RASD_ADDRESS, FailMode.NONE);
         if (macAddress != null) {
            networkAdapterBuilder.setMacAddress(macAddress);
         }
         
         final Boolean wakeOnLanEnabled
            = this.getVmwConfigBooleanValue(item, VmwConstants.NetworkAdapterConstants.VMW_CONFIG_KEY_WAKE_ON_LAN_ENABLED);
         if (wakeOnLanEnabled != null) {
            networkAdapterBuilder.setWakeOnLanEnabled(wakeOnLanEnabled);
         }
         
         final Boolean allowGuestControl = this.getVmwConfigBooleanValue(
            item, VmwConstants.VMW_CONFIG_KEY_ALLOW_GUEST_CONTROL);
         if (allowGuestControl != null) {
            networkAdapterBuilder.setAllowGuestControl(allowGuestControl);
         }
         
         // If the address on parent is specified, use it as relative order.
         final Integer relativeOrder = getElementIntegerValue(item,
               Constants.RASD_ADDRESS_ON_PARENT, FailMode.NONE);
         // AddressOnParent is used only as a sort key, not as a slot. If two adapters share a
         // value, the later one keeps the ordered position and the earlier one falls back to the
         // unordered sequence. A rejected adapter takes no position, so it uses no ordinal.
         if (relativeOrder != null && !invalid) {
            orderedBuilders.put(relativeOrder, networkAdapterBuilder);
         }
         
         if (!invalid) {
            builders.add(networkAdapterBuilder);
         } else {
            this.recordSkipped(item);
         }
      }
      
      // Assign ordinals to the preordered builders and all others.
      int currentOrdinal = 0;
      // Example: adapter A with 5, B with none and C with 1 get ordinals C 0, A 1, B 2. Adapters
      // without an order follow in document order.
      for (final NetworkAdapterBuilder havingOrder : orderedBuilders.values()) {
         havingOrder.setOrdinal(currentOrdinal);
         currentOrdinal++;
      }
      for (final NetworkAdapterBuilder builder : builders) {
         if (orderedBuilders.containsValue(builder)) {
            continue;
         }
         builder.setOrdinal(currentOrdinal);
         currentOrdinal++;
      }
      
      for (final NetworkAdapterBuilder builder : builders) {
         builder.finishAndAdd();
      }
   }
   
   /**
    * Creates builders for parallel ports and assigns them unit numbers.
    */
   private void handleParallelPorts() {
      final Collection<ItemElement> parallelPortItems = 
         this.getItemsOfType(CimResourceType.PARALLEL_PORT);
      // Unit numbers are positional: 0, 1, ... in document order. The item's own addresses are not
      // read.
      int currentUnitNumber = 0;
      for (final ItemElement item : parallelPortItems) {
         final ParallelPortBuilder parallelPortBuilder 
            = this.builder.beginParallelPort();
         this.populateCommon(item, parallelPortBuilder);
         
         parallelPortBuilder.setUnitNumber(currentUnitNumber);
         
         // Finish and confirm parallel port
         parallelPortBuilder.finishAndAdd();
         
         currentUnitNumber++;
      }
   }
   
   /**
    * Creates builders for serial ports and assigns them unit numbers.
    */
   private void handleSerialPorts() {
      final Collection<ItemElement> serialPortItems = 
         this.getItemsOfType(CimResourceType.SERIAL_PORT);
      int currentUnitNumber = 0;
      // Serial ports are numbered like parallel ports, independently of them, starting again at 0.
      for (final ItemElement item : serialPortItems) {
         final SerialPortBuilder serialPortBuilder 
            = this.builder.beginSerialPort();
         this.populateCommon(item, serialPortBuilder);
         
         serialPortBuilder.setUnitNumber(currentUnitNumber);
         
         final Boolean yieldOnPoll = getVmwConfigBooleanValue(
            item, VmwConstants.SerialPortConstants.VMW_CONFIG_KEY_YIELD_ON_POLL);
         if (yieldOnPoll != null) {
            serialPortBuilder.setYieldOnPoll(yieldOnPoll);
         }
         
         // Finish and confirm serial port
         serialPortBuilder.finishAndAdd();
         
         currentUnitNumber++;
      }
   }
   
   /**
    * Creates builders for video cards.
    */
   private void handleVideoCards() {
      final Collection<ItemElement> graphicsItems = 
         this.getItemsOfType(CimResourceType.GRAPHICS);
      for (final ItemElement item : graphicsItems) {
         final VideoCardBuilder videoCardBuilder =
            this.builder.beginVideoCard();
         this.populateCommon(item, videoCardBuilder);
         
         final Boolean enable3d = this.getVmwConfigBooleanValue(
            item, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_ENABLE_3D_SUPPORT);
         if (enable3d != null) {
            videoCardBuilder.setEnable3d(enable3d);
         }
         
         final Integer numDisplays = this.getVmwConfigIntegerValue(
            item, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_NUM_DISPLAYS);
         if (numDisplays != null) {
            videoCardBuilder.setNumDisplays(numDisplays);
         }
         
         final Integer videoRamSizeInKB = this.getVmwConfigIntegerValue(
            item, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_VIDEO_RAM_SIZE_KB);
         if (videoRamSizeInKB != null) {
            videoCardBuilder.setVideoRamSizeInKB(videoRamSizeInKB);
         }
         
         final Integer graphicsMemorySizeInKB = this.getVmwConfigIntegerValue(
            item, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_MEMORY_SIZE_KB);
         // A value of -1 is treated as unset.
         if (graphicsMemorySizeInKB != null && graphicsMemorySizeInKB != -1) {
            videoCardBuilder.setGraphicsMemorySizeInKB(graphicsMemorySizeInKB);
         }
         
         final Boolean useAutoDetect = this.getVmwConfigBooleanValue(
            item, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_USE_AUTO_DETECT);
         if (useAutoDetect != null) {
            videoCardBuilder.setUseAutoDetect(useAutoDetect);
         }
         
         final String renderTypeString = this.getVmwConfigValue(
            item, VmwConstants.VideoCardConstants.VMW_CONFIG_KEY_USE_3D_RENDERER, FailMode.NONE);
         if (renderTypeString != null) {
            final VideoCardRenderType renderType =
               RasdToVideoCardRenderType.getFromRasdVideoCardRenderType(
               renderTypeString);
            if (renderType != null) {
               videoCardBuilder.setRenderType(renderType);
            } else {
               final Collection<String> validValues =
                  RasdToVideoCardRenderType.getSupportedVideoCardRenderRasdTypes();
               // An unknown renderer is a warning against the value attribute; the card is kept
               // without a render type.
               this.recordAttributeInvalidEnumValue(item, VmwConstants.VMW_CONFIG_VALUE,
                     renderTypeString, validValues, FailMode.WARN);
            }
         }
         
         // Finish and confirm video card
         videoCardBuilder.finishAndAdd();
      }
   }
   
   /**
    * Creates builders for sound cards.
    */
   private void handleSoundCards() {
      final Collection<ItemElement> otherItems =
         this.getItemsOfType(CimResourceType.OTHER);
      for (final ItemElement item : otherItems) {
         final String subResourceType = getElementValue(item,
            Constants.RASD_RESOURCE_SUB_TYPE, FailMode.NONE);
         // Only type-1 items whose subtype maps to a sound card are converted; others are skipped
         // silently.
         if (subResourceType == null) {
            continue;
         }
         final SoundCardType type = RasdToSoundCardType
            .getFromRasdSoundCardType(subResourceType);
         if (type == null) {
            continue;
         }
         final SoundCardBuilder soundCardBuilder =
            this.builder.beginSoundCard();
         this.populateCommon(item, soundCardBuilder);
         soundCardBuilder.setType(type);
         soundCardBuilder.finishAndAdd();
      }
   }
   
   /**
    * Acquire a reference to the NVDIMM controller having the specific
    * OVF {@code instanceID}.
    * 
    * @param instanceId the instance ID parsed from the RASD item
    * @return a reference to the controller having the ID or an
    *         {@link NvdimmControllerReference#INVALID_REFERENCE}
    */
   private HardwareReference<NvdimmController> getNvdimmControllerReference(
         final String instanceId) {
      final HardwareReference<?> reference
         = this.instanceIDToReference.get(instanceId);
      // A missing InstanceID and a reference to another kind of hardware both yield the invalid
      // sentinel.
      if (reference instanceof NvdimmControllerReference) {
         return (NvdimmControllerReference) reference;
      } else {
         return NvdimmControllerReference.INVALID_REFERENCE;
      }
   }
   
   /**
    * Creates hardware for NVDIMM controllers.
    */
   private void handleNvdimmControllers() {
      final HardwareConfiguration config = this.getHardwareConfiguration();
      final Integer maxNvdimmController = config.getMaximumNvmControllerCount(
            NvmControllerType.NVDIMM);
      
      final Collection<ItemElement> otherItems =
            this.getItemsOfType(CimResourceType.OTHER_STORAGE);
      final Map<ItemElement, NvdimmControllerBuilder> builders =
         new LinkedHashMap<>();
      for (final ItemElement item : otherItems) {
         final String subResourceType = getElementValue(item,
            Constants.RASD_RESOURCE_SUB_TYPE, FailMode.NONE);
         if (subResourceType == null) {
            continue;
         }
         final NvmControllerType type = RasdToNvmControllerType
            .getFromRasdResourceSubType(subResourceType);
         if (type == NvmControllerType.NVDIMM) {
            final NvdimmControllerBuilder nvdimmControllerBuilder =
               this.builder.beginNvdimmController();
            this.populateCommon(item, nvdimmControllerBuilder);
            
            final Integer address = getElementIntegerValue(item,
                  Constants.RASD_ADDRESS, FailMode.NONE);
            if (address != null) {
               nvdimmControllerBuilder.setBusNumber(address);
            }
            
            // The builder is put before the limit check, so the size includes the current
            // controller. Example: with a maximum of 1, the second and third controllers each get
            // an error but all three are kept.
            builders.put(item, nvdimmControllerBuilder);
            if (maxNvdimmController != null) {
               if (builders.size() > maxNvdimmController) {
                  final OvfIssue issue = OvfIssue
                        .createControllerTooManyIssue(item.getLocation(), type,
                              maxNvdimmController.intValue(), builders.size());
                  this.recordError(issue);
               }
            }
         }
      }
      
      this.checkAndAssignBusNumbers(builders.values());
      
      for (Map.Entry<ItemElement, NvdimmControllerBuilder> entry : builders.entrySet()) {
         final ItemElement item = entry.getKey();
         final NvdimmControllerBuilder builder = entry.getValue();
         final HardwareReference<NvdimmController> reference = builder.finishAndAdd();

         // Registered under the InstanceID so that handleNvdimms can resolve Parent references to
         // it.
         this.instanceIDToReference.put(item.getInstanceID(), reference);
      }
   }
   
   /**
    * Creates hardware builders for NVDIMMs.
    */
   private void handleNvdimms() {
      final Collection<ItemElement> otherItems =
            this.getItemsOfType(CimResourceType.OTHER_STORAGE);
      for (final ItemElement item : otherItems) {
         final String subResourceType = getElementValue(item,
            Constants.RASD_RESOURCE_SUB_TYPE, FailMode.NONE);
         if (subResourceType == null) {
            continue;
         }
         final NvmType type = RasdToNvmType
            .getFromRasdResourceSubType(subResourceType);
         if (type != NvmType.NVDIMM) {
            continue;
         }

         boolean valid = true;
         final NvdimmBuilder nvdimmBuilder = this.builder.beginNvdimm();
         this.populateCommon(item, nvdimmBuilder);

         // Retrieve the parent controller unambiguously.
         // Note that this implies the RASD_PARENT is mandatory to assign
         // NVDIMM controllers!
         final String parentId = getElementValue(item, Constants.RASD_PARENT,
               FailMode.ERR);
         if (parentId != null) {
            final HardwareReference<NvdimmController> parent =
               this.getNvdimmControllerReference(parentId);
            // An unresolved parent shows up as a reference without an entity.
            if (parent.getEntity() == null) {
               recordInvalidReference(item, parentId, Constants.RASD_PARENT,
                     parent.getClass());
               valid = false;
            } else {
               nvdimmBuilder.setControllerReference(parent);
            }
         } else {
            valid = false;
         }
         
         // Check if slot is specified.
         final Integer unitNumber = this.getUnitNumberOnController(item);
         if (unitNumber != null) {
            nvdimmBuilder.setUnitNumber(unitNumber);
         }
         
         // Set storage group.
         final String storageGroupId = getElementValue(
            item, VmwConstants.VMW_STORAGE_GROUP, FailMode.NONE);
         if (storageGroupId != null) {
            final String storageGroupName = this.context.getStorageGroupName(
                  storageGroupId);
            nvdimmBuilder.setStorageGroupName(storageGroupName);
         }
         
         // Retrieve information about the disk.
         this.appendDiskHostResourceDetails(item, nvdimmBuilder);

         if (valid) {
            nvdimmBuilder.finishAndAdd();
         } else {
            this.recordSkipped(item);
         }
      }
   }

   /**
    * Handle both non-volatile memory controller and disk.
    */
   private void handleNonVolatileMemory() {
      this.handleNvdimmControllers();
      this.handleNvdimms();
   }
   
   /**
    * Runs the sequence of entire conversion, initializing hardware
    * unit builders and inserting them into the hardware builder.
    */
   public void run() {
      
      // Order matters: the version and configuration must be set before any handler calls
      // getHardwareConfiguration. Controllers must be finished and registered in
      // instanceIDToReference before disks and drives resolve their Parent. NVDIMM controllers
      // must come before NVDIMMs for the same reason.
      this.handleVersion();

      // Process and store CPU, RAM
      this.handleCpu();
      this.handleMemory();
      
      // Parse the global storage group if any
      this.handleGlobalStorageGroup();

      // Initialize controllers
      this.handleControllers();
      
      // Drives use the controllers.
      this.handleDisksAndDrives();
      
      // Handle floppies independently of disks.
      this.handleFloppies();
      
      // Handle network
      this.handleNetwork();
      
      // Handle parallel and serial ports
      this.handleParallelPorts();
      this.handleSerialPorts();
      
      // Handle video and sound cards
      this.handleVideoCards();
      this.handleSoundCards();
      
      // Handle non-volatile memory
      this.handleNonVolatileMemory();
      
      // Handle nvram
      this.handleNvram();
      
      this.handleConfig();
   }

   /**
    * Adds an NVRAM image only when an "nvram" extra config names a file in References; an unknown
    * file is an error.
    */
   private void handleNvram() {
      final VirtualHardwareSectionElement virtualHardwareSection = this.input
         .getVirtualHardwareSectionElement();

      if (virtualHardwareSection == null) {
         return;
      }
      VirtualHardwareSectionElement.ExtraConfigElement nvramExtraConfig = findExtraConfigNvram(
         virtualHardwareSection);
      if (nvramExtraConfig == null) {
         return;
      }
      final String nvramExtraConfigValue = nvramExtraConfig.getValue();
      // Only values with the "ovf:/file/" prefix are used; any other value is ignored without an
      // issue.
      if (!nvramExtraConfigValue.startsWith("ovf:/file/")) {
         return;
      }
      final String refId = nvramExtraConfigValue.substring(
         "ovf:/file/".length());
      final EnvelopeElement.References.FileElement nvramFile = findNvramFile(this.context, refId);
      if (nvramFile != null) {
         final NvramBuilder nvramBuilder = this.builder.beginNvram();
         final ImageBuilder imageBuilder = nvramBuilder.beginImage();
         imageBuilder.setName(nvramFile.getHref());
         imageBuilder.setSize(nvramFile.getSize());
         imageBuilder.setContentId(nvramFile.getId());
         imageBuilder.finishAndAdd();
      } else {
         final OvfIssue issue = new OvfIssue(
               nvramExtraConfig.getLocation(), OvfError.VALUE_ILLEGAL,
               OvfMessage.VMW_EXTRA_CONFIG_VALUE_NO_ID_MATCH,
               VmwConstants.VMW_EXTRA_CONFIG_KEY_NVRAM, nvramExtraConfigValue, "File", refId, "References");
         this.recordIssue(issue, FailMode.ERR);
      }
      
   }

   private VirtualHardwareSectionElement.ExtraConfigElement findExtraConfigNvram(
         final VirtualHardwareSectionElement virtualHardwareSection) {
      final Collection<VirtualHardwareSectionElement.ExtraConfigElement> extraConfigs = 
         virtualHardwareSection.getExtraConfig();
      for (final VirtualHardwareSectionElement.ExtraConfigElement extraConfig : extraConfigs) {
         // The first extra config with key "nvram" wins.
         if (VmwConstants.VMW_EXTRA_CONFIG_KEY_NVRAM.equals(extraConfig.getKey())) {
            return extraConfig;
         }
      }
      return null;
   }

   private EnvelopeElement.References.FileElement findNvramFile(
         final HardwareConverterContext context, final String fileId) {
      final Collection<EnvelopeElement.References.FileElement> fileElements = context.getFileElements();
      for (final EnvelopeElement.References.FileElement file : fileElements) {
         // Both the ID and an href ending in "nvram" (any case) must match. A matching ID with
         // another href is reported as no match.
         if (file.getId().equals(fileId)) {
            if (StringUtils.endsWithIgnoreCase(file.getHref(), NvramBuilder.NVRAM_IMAGE_EXTENSION_NAME)) {
               return file;
            }
         }
      }
      return null;
   }

   /**
    * Parses a hardware section of an OVF envelope from an
    * imported OVF descriptor and an according context and
    * populates an empty (and still initializable)
    * {@link HardwareBuilder}.
    * 
    * @param input the OVF descriptor to import
    * @param context the context in which the input was parsed
    * @param builder the builder to store the converted configuration
    * @param issues the issues encountered during the parsing.
    * @throws HardwareConverterOvfFormatException if the OVF does not
    *            conform to the OVF schema or cannot be located in it
    */   
   public static void parseHardwareSection(
         final HardwareConverterInput input,
         final HardwareConverterContext context,
         final HardwareBuilder builder,
         final HardwareConverterIssues issues) {
      // A new parser is used per call because run() fills instance-level maps and caches.
      final HardwareSectionParser parser = new HardwareSectionParser(
            input, context, builder, issues);
      parser.run();
   }

   /**
    * Records an error when flags.vbsEnabled is true but the configuration for this OS and hardware
    * version does not support it.
    */
   private void handleConfig() {
      final VirtualHardwareSectionElement hardwareSection = this.input.getVirtualHardwareSectionElement();
      if (hardwareSection == null) {
         return;
      }
      Map<String, VirtualHardwareSectionElement.ConfigElement> configs = hardwareSection.getConfigMap();
      VirtualHardwareSectionElement.ConfigElement vbsEnabled = configs.get(VmwConstants.VMW_CONFIG_KEY_VBS_ENABLED);
      // Boolean.valueOf ignores case and treats anything other than "true" as false, unlike
      // parseBoolean, which is used for RASD values.
      if (vbsEnabled != null && Boolean.valueOf(vbsEnabled.getValue())) {
         if (!this.hardwareConfiguration.getVbsSupported()) {
            final OvfIssue issue = new OvfIssue(
                  vbsEnabled.getLocation(), OvfError.VALIDATION_ERROR,
                  OvfMessage.VMW_CONFIG_OS_TYPE_HARDWARE_VERSION_UNSUPPORTED,
                  vbsEnabled.getKey(), vbsEnabled.getValue(), this.osId,
                  this.hardwareVersion.getName());
            this.recordIssue(issue, FailMode.ERR);               
         }
      }
   }

   /**
    * Lets the placer see existing controllers and add implied ones through the shared handler, so
    * their names and slots stay consistent.
    */
   private class DiskDrivePlacerContextImpl implements DiskDrivePlacer.DiskDrivePlacerContext {      
      @Override
      public Collection<DiskControllerReference> getExistingControllers() {
         return impliedDiskControllerHandler.getExistingControllers();
      }
   
      @Override
      public DiskControllerReference addNewDiskController(
            final DiskControllerType type) {
         return impliedDiskControllerHandler.addNewDiskController(type,
            "Implied disk controller");
      }
   
      @Override
      public HardwareConfiguration getHardwareConfiguration() {
         return HardwareSectionParser.this.getHardwareConfiguration();
      }
   }
   
   /**
    * Declaration order is severity order. isWorseThan compares ordinals, so reordering these
    * constants changes which fail mode handleFloppies reports.
    */
   private enum FailMode {
      NONE,
      INFO,
      WARN,
      ERR;
      
      public boolean isWorseThan(final FailMode that) {
         if (this.compareTo(that) > 0) {
            return true;
         } else {
            return false;
         }
      }
   }
   
   /**
    * Adds disk controllers that are implied rather than declared in the OVF.
    */
   private class ImpliedDiskControllerHandler {
      private int curDiskControllerNumber;

      private final Collection<DiskControllerReference> newlyAddedControllers
         = new ArrayList<DiskControllerReference>();
      
      {
         // The counter starts at 1 and is shared by all controller types and both name prefixes,
         // e.g. "Minimum controller - 1" followed by "Implied disk controller - 2".
         this.curDiskControllerNumber = 1;
      }
      
      /**
       * Declared controllers come from instanceIDToReference, so only controllers already finished
       * and registered are seen here, followed by the implied ones.
       */
      public Collection<DiskControllerReference> getExistingControllers() {
         final Collection<DiskControllerReference> result
            = new ArrayList<DiskControllerReference>();
         for (final HardwareReference<?> existing : instanceIDToReference.values()) {
            if (existing instanceof DiskControllerReference) {
               result.add((DiskControllerReference) existing);
            }
         }
         result.addAll(this.newlyAddedControllers);
         return result;
      }
      
      private int issueNewSlotNumber(final DiskControllerType type) {
         HardwareConverterStaticFlags.assertBusNumberUniquePerType();
         
         final Set<Integer> usedSlots = new HashSet<Integer>();
         final Collection<DiskControllerReference> existingControllers
            = getExistingControllers();
         for (final HardwareReference<?> existingController : existingControllers) {
            if (!(existingController instanceof DiskControllerReference)) {
               continue;
            }
            final DiskControllerReference ctrlRef
               = (DiskControllerReference) existingController;
            final DiskControllerType curType = ctrlRef.getType();
            if (!type.equals(curType)) {
               continue;
            }
            final int slot = ctrlRef.getSlot();
            usedSlots.add(slot);
         }
         
         // Picks the lowest slot not used by a controller of the same type. Example: SCSI
         // controllers on 0 and 1 give 2.
         int proposedSlot = 0;
         while (usedSlots.contains(proposedSlot)) {
            proposedSlot++;
         }
         return proposedSlot;
      }
      
      public DiskControllerReference addNewDiskController(
            final DiskControllerType type,
            final String namePrefix) {
         final DiskControllerBuilder diskControllerBuilder 
            = builder.beginDiskController();
         
         final String elementName
            = namePrefix + " - " + this.curDiskControllerNumber;
         diskControllerBuilder.setElementName(elementName);
         diskControllerBuilder.setType(type);
         
         // Pick the first free slot when adding new controllers.
         final int unitNumber = this.issueNewSlotNumber(type);
         diskControllerBuilder.setBusNumber(unitNumber);
         
         final HardwareConfiguration cfg = getHardwareConfiguration();
         final List<DiskControllerSubType> subTypes 
            = cfg.getDiskControllerSubTypes(type);
         // Implied controllers get the first subtype the configuration lists as supported.
         if (subTypes.size() > 0) {
             final DiskControllerSubType subType = subTypes.get(0);
             diskControllerBuilder.setSubType(subType);
         }
         
         this.curDiskControllerNumber++;
         
         final DiskControllerReference reference =
            diskControllerBuilder.finishAndAdd();
         this.newlyAddedControllers.add(reference);
         return reference;
      }
   }
}
