/*
 * Models one problem found while validating or exporting an OVF descriptor and turns it into a
 * localizable message. Static factory methods pick an OvfError category and an OvfMessage key,
 * then pass the message arguments in the order that key expects. Overloads taking a QName reduce
 * it to its local part and delegate to the String form. Every constructor funnels into the
 * four-argument one, which stores the fields, may fill in the arguments from the cause chain, and
 * records the current call stack. When a message is rendered, a position prefix built from the
 * location and the error is inserted as argument zero, ahead of the caller's arguments.
 */
package com.vmware.ovf;

import com.vmware.ovf.handler.ovf11.VirtualHardwareSectionElement;
import com.vmware.ovf.hardware.DiskControllerType;
import com.vmware.ovf.hardware.HardwareVersion;
import com.vmware.ovf.hardware.NvmControllerType;
import com.vmware.ovf.ost.Section;
import com.vmware.vapi.std.LocalizableMessage;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

import org.apache.commons.lang3.ObjectUtils;

/**
 * An "<code>OvfIssue</code>" represents something that has come up during validation of OVFs
 * or otherwise of other concern.
 */
public class OvfIssue implements Serializable {

   private static final long serialVersionUID = 1L;

   // The location of this issue in the file
   private final Location _location;
   // The error or warnings that this is
   private final OvfError _error;
   // The localizable message ID associated with this error
   private final OvfMessage _message;
   // The array of objects that replace the placeholders in the message
   private final Object[] _args;
   // The cause of this exception, if one has been thrown, may be null
   private final Throwable _cause;
   //the stacktrace at the time this issue was created
   private final String stackTrace;

   /**
    * Issue with neither location nor cause, so the line and column getters report -1 and the
    * filename is null.
    */
   public OvfIssue(final OvfError error, final OvfMessage defaultMessageId,
         final Object ... args) {
      this(null, null, error, defaultMessageId, args);
   }

   /**
    * Issue tied to a document position but with no cause, so the arguments are always used exactly
    * as given.
    */
   public OvfIssue(final Location location, final OvfError error,
         final OvfMessage defaultMessageId, final Object ... args) {
      this(location, null, error, defaultMessageId, args);
   }

   /**
    * Issue carrying a cause but no position. If no arguments are given, the root cause's message
    * becomes the only argument.
    */
   public OvfIssue(final Throwable cause, final OvfError error,
         final OvfMessage defaultMessageId, final Object ... args) {
      this(null, cause, error, defaultMessageId, args);
   }

   /**
    * The constructor all others delegate to. Location and cause may each be null, and only the
    * non-null cases affect the getters and the argument fallback.
    */
   public OvfIssue(final Location location, final Throwable cause,
         final OvfError error, final OvfMessage defaultMessageId,
         Object ... args) {
      _location = location;
      _error = error;
      _message = defaultMessageId;
      _cause = cause;
      // Without this fallback, an issue built from an exception alone would render a message with
      // no detail. For example, a wrapper exception whose innermost cause has the message "disk
      // full" yields args of {"disk full"}.
      if (args.length == 0 && cause != null) {
         final Throwable rootCause = getRootCause(cause);
         // A root cause with a null message leaves args as the empty array, so the message gets
         // only its position prefix.
         if (rootCause != null && rootCause.getMessage() != null) {
            args = new Object[] { rootCause.getMessage() };
         }
      }
      _args = args;

      // Captures the call stack at the moment the issue is created, one "\tat frame" line per
      // element. The capture includes the getStackTrace and constructor frames themselves.
      final StringWriter sw = new StringWriter();
      final PrintWriter pw = new PrintWriter(sw);
      for (final StackTraceElement traceElement : Thread.currentThread().getStackTrace()) {
         pw.println("\tat " + traceElement);
      }
      stackTrace = sw.toString();
   }

   public OvfError getOvfError() {
      return _error;
   }

   public OvfMessage getOvfMessage() {
      return _message;
   }

   public Location getLocation() {
      return _location;
   }

   /**
    * -1 stands for "no location", both here and in getColumnNumber. It also appears literally in
    * the message prefix when there is no location.
    */
   public int getLineNumber() {
      return _location == null ? -1 : _location.getLineNumber();
   }

   public int getColumnNumber() {
      return _location == null ? -1 : _location.getColumnNumber();
   }

   /**
    * Returns the system id of the parsed source, which can itself be null even when a location is
    * present.
    */
   public String getFilename() {
      if (_location != null) {
         return _location.getSystemId();
      }
      return null;
   }

   /**
    * Returns the stored array itself, not a copy, and without the position prefix that
    * getLocalizableMessage adds.
    */
   public Object[] getMessageArguments() {
      return _args;
   }

   public Throwable getCause() {
      return _cause;
   }

   /**
    * Renders the message in its default form, with the position prefix and the arguments already
    * substituted.
    */
   public String getLocalizedMessage() {
      return getLocalizableMessage().getDefaultMessage();
   }

   public LocalizableMessage getLocalizableMessage() {
      // One extra slot is reserved because the message texts expect the position prefix as
      // placeholder zero. The caller's arguments therefore shift up by one, so args[0] fills
      // placeholder 1.
      final Object[] argsWithPosition = new String[_args.length + 1];
      argsWithPosition[0] = msgPrefix();
      for (int i = 0; i < _args.length; ++i) {
         // Every argument is turned into a String, and a null argument becomes the empty string
         // instead of "null".
         argsWithPosition[i+1] = ObjectUtils.toString(_args[i], "");
      }
      // The combined prefix-plus-arguments array is what the message key formats. The number of
      // arguments passed by each factory must therefore match that key's placeholders after the
      // prefix.
      return _message.getLocalizable(argsWithPosition);
   }

   private String msgPrefix() {
      return getLineNumber() + ":" + getColumnNumber() + ":" + _error + ":";
   }

   /**
    * Returns the innermost throwable in the cause chain of this issue
    *
    * @return the root cause, or <code>null</code> if there is no cause
    */
   public Throwable getRootCause() {
      // Gives null when there is no cause at all, rather than walking an empty chain.
      if (getCause() == null) {
         return null;
      }

      return getRootCause(getCause());
   }

   private Throwable getRootCause(final Throwable throwable) {
      // The chain list is ordered outermost first, so its last element is the innermost cause.
      final List<Throwable> list = getThrowableList(throwable);
      return list.size() < 1 ? null : list.get(list.size() - 1);
   }

   private List<Throwable> getThrowableList(Throwable throwable) {
      final List<Throwable> list = new ArrayList<Throwable>();
      // The contains check stops on a cause cycle, which would otherwise loop forever. For
      // example, A caused by B caused by A yields [A, B], with B as the root.
      while (throwable != null && !list.contains(throwable)) {
         list.add(throwable);
         throwable = throwable.getCause();
      }
      return list;
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      // The output reads as error, then message key, then the line number if a location exists,
      // then "; " and the fully rendered localized message. An example is "ERR: KEY at 12; ...".
      sb.append(_error).append(": ").append(_message);
      if (_location != null) {
         sb.append(" at ").append(_location.getLineNumber());
      }
      sb.append("; ");
      sb.append(getLocalizedMessage());

      return sb.toString();
   }

   /**
    * Only the local part is kept, so the namespace URI and prefix never appear in messages.
    */
   private static String toName(final QName name) {
      return name.getLocalPart();
   }

   /**
    * Flags a required element that is missing. The element name is the only message argument.
    */
   public static OvfIssue createRequiredElementIssue(final Location location, final QName name) {
      return createRequiredElementIssue(location, toName(name));
   }

   public static OvfIssue createRequiredElementIssue(final Location location, final String name) {
      return new OvfIssue(location, OvfError.ELEMENT_REQUIRED, OvfMessage.ELEMENT_REQUIRED, name);
   }

   public static OvfIssue createInvalidElementValueIssue(final Location location, final QName name, final String value) {
      return createInvalidElementValueIssue(location, toName(name), value);
   }

   public static OvfIssue createInvalidElementValueIssue(final Location location, final String name, final String value) {
      // Arguments go in value-then-name order, which the ELEMENT_VALUE_ILLEGAL text relies on.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_ILLEGAL, value, name);
   }

   public static OvfIssue createInvalidElementValueNotNumberIssue(final Location location, final String name, final String value) {
      // Unlike the illegal-value factory, this one passes name before value, matching
      // ELEMENT_VALUE_NOT_NUMBER.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_NOT_NUMBER, name, value);
   }

   public static OvfIssue createInvalidElementValueNotNumberIssue(final Location location, final QName name, final String value) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_NOT_NUMBER, toName(name), value);
   }

   private static String toString(final Object o) {
      // Substitutes "?" for a missing bound so the message still shows which side of the range was
      // given.
      return o != null ? o.toString() : "?";
   }

   public static OvfIssue createInvalidElementValueOutOfRange(final Location location, final String name, final int value, final Integer min, final Integer max) {
      // With no bounds at all, the shorter message without a range is used, taking value and name.
      if (min == null && max == null) {
         return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_OUTSIDE_RANGE, value, name);
      } else {

         // don't put <code>null</code> as "Serializable" arguments
         final String minString = toString(min);
         final String maxString = toString(max);

         // For example, min 1 and max null give the arguments value, name, "1", "?".
         return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_OUTSIDE_RANGE_GIVEN, value, name, minString, maxString);
      }
   }

   public static OvfIssue createInvalidElementValueOutOfRange(final Location location, final QName name, final int value, final Integer min, final Integer max) {
      return createInvalidElementValueOutOfRange(location, toName(name), value, min, max);
   }

   public static OvfIssue createInvalidElementValueMalformed(final Location location, final String name, final String value) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_MALFORMED, value, name);
   }

   public static OvfIssue createInvalidElementValueMalformed(final Location location, final QName name, final String value) {
      return createInvalidElementValueMalformed(location, toName(name), value);
   }

   public static OvfIssue createNotFoundInElementIssue(final Location location, final String value, final String name, final Collection<String> validValues) {
      // The collection of valid values is passed as one argument and rendered with its own
      // toString.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_NOT_FOUND_IN, value, name, validValues);
   }

   public static OvfIssue createNotFoundInElementIssue(final Location location, final String value, final QName name, final Collection<String> validValues) {
      return createNotFoundInElementIssue(location, value, toName(name), validValues);
   }

   public static OvfIssue createNotAllowedElementIssue(final Location location, final QName name) {
      return createNotAllowedElementIssue(location, toName(name));
   }

   public static OvfIssue createNotAllowedElementIssue(final Location location, final String name) {
      return new OvfIssue(location, OvfError.ELEMENT_ILLEGAL, OvfMessage.ELEMENT_NOT_ALLOWED, name);
   }

   public static OvfIssue createMultipleElementIssue(final Location location, final QName name) {
      return createMultipleElementIssue(location, toName(name));
   }

   public static OvfIssue createMultipleElementIssue(final Location location, final String name) {
      return new OvfIssue(location, OvfError.ELEMENT_ILLEGAL, OvfMessage.ELEMENT_MULTIPLE, name);
   }

   public static OvfIssue createInvalidReferenceElementValueIssue(final Location location, final String referenceValue, final String name, final Class<?> expectedReferredToClass) {
      // Only the simple class name of the expected target type appears in the message.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_INVALID_REFERENCE, referenceValue, name, expectedReferredToClass.getSimpleName());
   }

   public static OvfIssue createInvalidReferenceElementValueIssue(final Location location, final String referenceValue, final QName name, final Class<?> expectedReferredToClass) {
      return createInvalidReferenceElementValueIssue(location, referenceValue, toName(name), expectedReferredToClass);
   }

   public static OvfIssue createInvalidReferenceTypeElementValueIssue(final Location location, final Object referenceValue, final String name, final Object actualReferredToType, final Object expectedReferredToType) {
      // The expected type comes before the actual type in the argument order, even though the
      // parameter list takes actual first.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_INVALID_REFERENCE_WRONG_TYPE, referenceValue, name, expectedReferredToType, actualReferredToType);
   }

   public static OvfIssue createInvalidReferenceTypeElementValueIssue(final Location location, final Object referenceValue, final QName name, final Object actualReferredToType, final Object expectedReferredToType) {
      return createInvalidReferenceTypeElementValueIssue(location, referenceValue, toName(name), actualReferredToType, expectedReferredToType);
   }

   public static OvfIssue createDuplicateElementValueIssue(final Location location, final String value, final String name) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ELEMENT_VALUE_DUPLICATE, value, name);
   }

   public static OvfIssue createDuplicateElementValueIssue(final Location location, final String value, final QName name) {
      return createDuplicateElementValueIssue(location, value, toName(name));
   }

   public static OvfIssue createRequiredAttributeIssue(final Location location, final QName name) {
      return createRequiredAttributeIssue(location, toName(name));
   }

   public static OvfIssue createRequiredAttributeIssue(final Location location, final String name) {
      return new OvfIssue(location, OvfError.ATTRIBUTE_REQUIRED, OvfMessage.ATTRIBUTE_REQUIRED, name);
   }

   public static OvfIssue createInvalidAttributeValueIssue(final Location location, final QName name, final String value) {
      return createInvalidAttributeValueIssue(location, toName(name), value);
   }

   public static OvfIssue createInvalidAttributeValueIssue(final Location location, final String name, final String value) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_ILLEGAL, value, name);
   }

   public static OvfIssue createInvalidAttributeValueNotBooleanIssue(final Location location, final String value, final String name) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_BOOLEAN, value, name);
   }

   public static OvfIssue createInvalidAttributeValueNotBooleanIssue(final Location location, final String value, final QName name) {
      return createInvalidAttributeValueNotBooleanIssue(location, value, toName(name));
   }

   public static OvfIssue createPropertyNotFound(final Location location, final String key) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.PROPERTY_NOT_FOUND, key);
   }

   public static OvfIssue createPropertyNotUnique(final Location location, final String key, final int occurrenceCount) {
      // The occurrence count is a boxed int argument and is rendered as a decimal string.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.PROPERTY_NOT_UNIQUE, key, occurrenceCount);
   }

   public static OvfIssue createInvalidPropertyType(final Location location, final String key, final String type, final Collection<String> validTypes) {
      // The offending key, its declared type and the allowed types are the three message
      // arguments, in that order.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.PROPERTY_TYPE_NOT_VALID, key, type, validTypes);
   }

   public static OvfIssue createNotFoundInAttributeIssue(final Location location, final String value, final String name, final Collection<String> validValues) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_FOUND_IN, value, name, validValues);
   }

   public static OvfIssue createNotFoundInAttributeIssue(final Location location, final String value, final QName name, final Collection<String> validValues) {
      return createNotFoundInAttributeIssue(location, value, toName(name), validValues);
   }
   /**
    * @see OvfMessage#VMW_CONFIG_INVALID_VALUE
    */
   public static OvfIssue createInvalidVmwConfigValueIssue(final Location location, final String value, final String key) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.VMW_CONFIG_INVALID_VALUE, value, key);
   }

   /**
    * @see OvfMessage#VMW_CONFIG_DEPENDENCY_MISMATCH
    */
   public static OvfIssue createVmwConfigDependencyMismatchIssue(final VirtualHardwareSectionElement.ConfigElement config, final String dependentKey, final String dependentValue) {
      // The location, key and value all come from the config element itself. The dependent key and
      // value say which other setting it conflicts with.
      return new OvfIssue(
            config.getLocation(),
            OvfError.VALIDATION_ERROR,
            OvfMessage.VMW_CONFIG_DEPENDENCY_MISMATCH,
            config.getKey(),
            config.getValue(),
            dependentKey,
            dependentValue);
   }

   public static OvfIssue createMissingSectionIssue(final Class<? extends Section> sectionClass) {
      // Section-level issues carry no location, so their position prefix is "-1:-1:".
      return new OvfIssue(OvfError.SECTION_RESTRICTION, OvfMessage.SECTION_ONE, sectionClass.getSimpleName());
   }

   public static OvfIssue createMultipleSectionIssue(final Class<? extends Section> sectionClass, final int count) {
      return new OvfIssue(OvfError.SECTION_RESTRICTION, OvfMessage.SECTION_MULTIPLE_NOT_ALLOWED, sectionClass.getSimpleName(), count);
   }

   public static OvfIssue createDuplicateIdIssue(final Location location, final String id) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.DUPLICATE_ID, id);
   }

   public static OvfIssue createDuplicateKeyIssue(final Location location, final String key) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.DUPLICATE_KEY, key);
   }

   public static OvfIssue createDuplicateHrefIssue(final Location location, final String href) {
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.DUPLICATE_HREF, href);
   }

   public static OvfIssue createInvalidCoresPerSocketIssue(final Location location, final int coresPerSocket, final int cpuNums) {
      // Passes the cores-per-socket value first and the CPU count second, as the
      // CPU_CORES_PER_SOCKET text expects.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.CPU_CORES_PER_SOCKET, coresPerSocket, cpuNums);
   }

   public static OvfIssue createInvalidMemoryReservationIssue(final Location location, final int reservation, final int memoryMb) {
      // Reports the reservation first and the configured memory second, as the MEMORY_RESERVATION
      // text expects.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.MEMORY_RESERVATION, reservation, memoryMb);
   }

   public static OvfIssue createControllerNotSupportedIssue(final Location location, final DiskControllerType type, final HardwareVersion hardwareVersion) {
      // The controller's description and the hardware version's name are used, not their enum
      // identifiers.
      return new OvfIssue(location, OvfError.ELEMENT_ILLEGAL, OvfMessage.CONTROLLER_NOT_SUPPORTED, type.getDescription(), hardwareVersion.getName());
   }

   public static OvfIssue createControllerTooManyIssue(final Location location, final DiskControllerType type, final int maxCount, final int actualCount) {
      // The maximum count comes before the controller description and the actual count.
      return new OvfIssue(location, OvfError.ELEMENT_ILLEGAL, OvfMessage.TOO_MANY_CONTROLLERS, maxCount, type.getDescription(), actualCount);
   }

   public static OvfIssue createControllerTooManyIssue(final Location location, final NvmControllerType type, final int maxCount, final int actualCount) {
      // NVM controllers have no description shown here, so the enum constant's name is used in the
      // same message slot.
      return new OvfIssue(location, OvfError.ELEMENT_ILLEGAL, OvfMessage.TOO_MANY_CONTROLLERS, maxCount, type.name(), actualCount);
   }

   public static OvfIssue createFloppyTooManyIssue(final Location location, final int maxCount, final int actualCount) {
      // Takes the maximum and actual floppy counts, in the same max-then-actual order as the
      // controller factories.
      return new OvfIssue(location, OvfError.ELEMENT_ILLEGAL, OvfMessage.TOO_MANY_FLOPPIES, maxCount, actualCount);
   }

   //export

   public static OvfIssue createMalformedDeviceIdIssue(final String deviceId) {
      // Export-time issues have no document location. They only identify the device by its id.
      return new OvfIssue(OvfError.EXPORT_ERROR, OvfMessage.EXPORT_MALFORMED_DEVICE_ID, deviceId);
   }

   public static OvfIssue createNoSuchControllerIssue(final String ctrlDeviceId, final String childDeviceId) {
      // Names the controller id that could not be found and the child device that refers to it.
      return new OvfIssue(OvfError.EXPORT_ERROR, OvfMessage.EXPORT_NO_SUCH_CONTROLLER, ctrlDeviceId, childDeviceId);
   }

   public static OvfIssue createUnmatchedExportFileIssue(final String deviceId) {
      // The device id is the only argument, and the issue has no location, like the other export
      // factories.
      return new OvfIssue(OvfError.EXPORT_ERROR, OvfMessage.EXPORT_UNMATCHED_EXPORT_FILE, deviceId);
   }

   //hw configurations

   public static OvfIssue createInstanceIdNotFoundInHWConfiguration(final Location location, final String instanceId, final String configuration) {
      // Names the instance id and the hardware configuration in which it is missing.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.INSTANCE_ID_NOT_FOUND_IN_HW_CONFIGURATION, instanceId, configuration);
   }

   public static OvfIssue createResourceTypeNotFound(final Location location, final String type, final String configuration) {
      // Names the resource type and the configuration in which it could not be found.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.RESOURCE_TYPE_NOT_FOUND, type, configuration);
   }

   public static OvfIssue createInstanceIdResourceTypeMismatch(final Location location, final String instanceId) {
      // The instance id is the only argument for this mismatch message.
      return new OvfIssue(location, OvfError.VALUE_ILLEGAL, OvfMessage.INSTANCE_ID_RESOURCE_TYPE_MISMATCH, instanceId);
   }

   /**
    * @see OvfMessage#HARDWARE_VERSIONS_UNSUPPORTED
    */
   public static OvfIssue createHardwareVersionsUnsupported(final Collection<String> versions,
         final Collection<String> availableVersions) {
      // Both version collections are passed whole and each is rendered as a single argument.
      return new OvfIssue(
            OvfError.VALUE_ILLEGAL,
            OvfMessage.HARDWARE_VERSIONS_UNSUPPORTED,
            versions,
            availableVersions);
   }

   public static OvfIssue create09NamespaceNotSupported() {
      // Has no caller-supplied arguments, only a fixed namespace string shown to the user.
      return new OvfIssue(
            OvfError.VALUE_ILLEGAL,
            OvfMessage.NAMESPACE_09_NOT_SUPPORTED,
            "http://www.vmware.com/schema/ovf/1/envelope");
   }

   public static OvfIssue createInternalError(final Location location, final String message) {
      // Wraps a free-text message under the generic internal-error key, with an optional location.
      return new OvfIssue(location, OvfError.INTERNAL_ERROR, OvfMessage.INTERNAL_ERROR, message);
   }

   public static OvfIssue createInternalError(final String message) {
      // Delegates with a null location, so the prefix shows -1 for both line and column.
      return createInternalError(null, message);
   }

}
