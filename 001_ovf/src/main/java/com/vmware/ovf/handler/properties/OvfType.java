/*
 * Builds property types from OVF type names or vCenter type strings and narrows them with OVF and
 * VMware qualifier strings. The factories getType and fromVcenterType pick a concrete subclass and
 * preset its protected constraint fields: length bounds, choice list, the IP requirement, and the
 * applied VMware qualifier with its argument. applyQualifiers parses each qualifier string and
 * checks every entry against the type's supported set and for repeats. It then calls
 * validateQualifierArgument, which stores any unsigned-integer argument in _intArgVal, before
 * applyQualifier reads that field, so the two must run in that order. The IPv4 and IPv6 helpers
 * are left for subclasses to use in validation.
 */
package com.vmware.ovf.handler.properties;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public abstract class OvfType<T>
   implements Serializable
{
   /**
    * Length bounds default to 0..MAXVALSIZE; qualifiers and vCenter ranges may narrow them.
    */
   private static final long serialVersionUID = -9006389109456017662L;
   protected static final int MAXVALSIZE = 65535;
   protected int _minLen = 0;
   protected int _maxLen = MAXVALSIZE;
   protected boolean _requireEmptyValue = false;
   protected boolean _requireIpAddress = false;
   /**
    * Scratch value written by UIntArg argument validation and read right after by the MinLength
    * and MaxLength cases of applyQualifier.
    */
   protected BigInteger _intArgVal = BigInteger.ZERO;
   /**
    * Choice list; null means the type has no fixed choices, which getVimCompatibleType relies on.
    */
   protected List<T> _arrayArgVal;
   /**
    * Empty here, so every qualifier fails supportsQualifier unless a subclass adds its types.
    */
   protected Set<QualifierType> _supportedQualifiers = EnumSet.noneOf(QualifierType.class);
   protected Qualifier _appliedVmwQualifier;
   protected String _appliedVmwQualifierArgument;

   private static final BigInteger INT_MIN_VALUE = BigInteger.valueOf(Integer.MIN_VALUE);
   private static final BigInteger INT_MAX_VALUE = BigInteger.valueOf(Integer.MAX_VALUE);

   /**
    * Maps an OVF type name to a new instance, or returns null for names not listed, unlike
    * fromVcenterType, which throws.
    */
   public static OvfType<?> getType(String typeName)
   {
      if (typeName.matches("^string$")) {
         return new OvfString();
      }
      // Matches bare "int" or an optional s/u prefix plus a width of 8, 16, 32 or 64; only a
      // leading "u" makes it unsigned, so "sint8" gets the signed byte range -128..127, while bare
      // "int" keeps the signed 32-bit defaults.
      if (typeName.matches("^([su]?int8|[su]?int16|[su]?int32|[su]?int64|int)$")) {
         boolean unsigned = typeName.startsWith("u");
         BigInteger minValue = (unsigned ? BigInteger.ZERO : INT_MIN_VALUE);
         BigInteger maxValue = INT_MAX_VALUE;

         if (typeName.contains("8")) {
            if (unsigned) {
               maxValue = BigInteger.valueOf(OvfInt.UBYTE_MAX);
            } else {
               maxValue = BigInteger.valueOf(Byte.MAX_VALUE);
               minValue = BigInteger.valueOf(Byte.MIN_VALUE);
            }
         } else if (typeName.contains("16")) {
            if (unsigned) {
               maxValue = BigInteger.valueOf(OvfInt.USHORT_MAX);
            } else {
               maxValue = BigInteger.valueOf(Short.MAX_VALUE);
               minValue = BigInteger.valueOf(Short.MIN_VALUE);
            }
         } else if (typeName.contains("32")) {
            if (unsigned) {
               maxValue = BigInteger.valueOf(OvfInt.UINT_MAX);
            } else {
               maxValue = INT_MAX_VALUE;
               minValue = INT_MIN_VALUE;
            }
         } else if (typeName.contains("64")) {
            if (unsigned) {
               // The unsigned 64-bit maximum is built from text with new BigInteger(String) rather
               // than from a primitive.
               maxValue = new BigInteger(OvfInt.ULONG_MAX);
            } else {
               maxValue = BigInteger.valueOf(Long.MAX_VALUE);
               minValue = BigInteger.valueOf(Long.MIN_VALUE);
            }
         }

         return new OvfInt(minValue, maxValue);
      }
      if (typeName.matches("^real32$")) {
         return new OvfReal32();
      }
      if (typeName.matches("^real64$")) {
         return new OvfReal64();
      }
      if (typeName.matches("^password$")) {
         return new OvfPassword();
      }
      if (typeName.matches("^boolean$")) {
         return new OvfBoolean();
      }

      return null;
   }

   /**
    * Generates a typed OvfType object from a VCenter type string.
    * 
    * @param vcType A VCenter type string.
    * @return OvfType-derived type instance.
    * @throws IllegalArgumentException If the VCenter type is blank or not supported.
    */
   public static OvfType<?> fromVcenterType(String vcType)
   {
      if (StringUtils.isBlank(vcType)) {
         throw new IllegalArgumentException("vcType cannot be null or empty");
      }

      if (vcType.equals("string")) {
         return new OvfString();
      } else if (vcType.equals("password")) {
         return new OvfPassword();
      } else if (vcType.equals("int")) {
         return new OvfInt(INT_MIN_VALUE, INT_MAX_VALUE);
      } else if (vcType.equals("real")) {
         return new OvfReal64();
      } else if (vcType.equals("boolean")) {
         return new OvfBoolean();
      }

      // The greedy keyword group splits at the last colon, so "${a:b:c}" gives keyword "a:b" and
      // argument "c"; the keyword's first letter is upper-cased for the map lookup, and a key not
      // in the map leaves the applied qualifier null.
      String regex = "^\\$\\{(?<keyword>.+):(?<arg>.*)\\}$";
      Matcher matcher = Pattern.compile(regex).matcher(vcType);
      if (matcher.matches()) {
         OvfString expression = new OvfString();
         String keyword = matcher.group("keyword");
         String qualifierKey = new StringBuilder().append(Character.toUpperCase(keyword.charAt(0))).append(keyword.substring(1)).toString();
         expression._appliedVmwQualifier = Qualifier.vmwQualifiers.get(qualifierKey);
         String arg = matcher.group("arg");
         expression._appliedVmwQualifierArgument = arg;
         return expression;
      }

      // Bare "ip" only demands an IP address; "ip:X" instead applies the Ip qualifier with
      // argument "X".
      regex = "^ip(:(?<ipValue>.+))?$";
      matcher = Pattern.compile(regex).matcher(vcType);
      if (matcher.matches()) {
         String ipValue = matcher.group("ipValue");
         OvfString result = new OvfString();

         if (ipValue == null) {
            result._requireIpAddress = true;
         } else {
            result._appliedVmwQualifier = Qualifier.vmwQualifiers.get("Ip");
            result._appliedVmwQualifierArgument = ipValue;
         }
         return result;
      }

      // Plain "string" and "password" were matched exactly above, so only bracketed choice lists
      // reach this branch.
      regex = "^string\\[(?<choices>.+)\\]$";
      matcher = Pattern.compile(regex).matcher(vcType);
      if (matcher.matches()) {
         String choices = matcher.group("choices");
         return OvfString.fromVcenterStringChoice(choices);
      }

      // Bounds may be empty, so "string(..8)" keeps the minimum at 0 and sets the maximum to 8;
      // very long digit runs make Integer.parseInt throw NumberFormatException.
      regex = "^(?<type>string|password)\\((?<min>\\d*)\\.\\.(?<max>\\d*)\\)$";
      matcher = Pattern.compile(regex).matcher(vcType);
      if (matcher.matches()) {
         String type = matcher.group("type");
         String min = matcher.group("min");
         String max = matcher.group("max");

         OvfString result;
         if (type.equals("string")) {
            result = new OvfString();
         } else {
            result = new OvfPassword();
         }

         if (!min.isEmpty()) {
            result._minLen = Integer.parseInt(min);
         }
         if (!max.isEmpty()) {
            result._maxLen = Integer.parseInt(max);
         }
         return result;
      }

      // The greedy min group splits at the last "..", so "real(-1.5..2.5)" yields "-1.5" and
      // "2.5"; unparsable bounds throw NumberFormatException from the parse calls.
      regex = "^(?<type>int|real)\\((?<min>.+)\\.\\.(?<max>.+)\\)$";
      matcher = Pattern.compile(regex).matcher(vcType);
      if (matcher.matches()) {
         String type = matcher.group("type");
         String min = matcher.group("min");
         String max = matcher.group("max");

         if (type.equals("int")) {
            return OvfInt.fromVcenterRange(min, max);
         }

         // "real"
         double minValue = Double.parseDouble(min);
         double maxValue = Double.parseDouble(max);

         OvfReal32 real32 = new OvfReal32();
         // A real range stays single precision unless either bound lies outside OvfReal32's own
         // type bounds, in which case OvfReal64 keeps the exact double bounds.
         if ((minValue < real32._typeMinValue.floatValue()) || (maxValue > real32._typeMaxValue.floatValue())) {
            OvfReal64 real64 = new OvfReal64();

            real64._minValue = minValue;
            real64._maxValue = maxValue;

            return real64;
         }
         real32._minValue = (float) minValue;
         real32._maxValue = (float) maxValue;
         return real32;
      }

      throw new IllegalArgumentException("Unsupported property type: " + vcType);
   }

   /**
    * Only types with a choice list are rewritten. Password choices become a string type that is
    * given the same list object and both length bounds. Numeric choices are turned into text, so
    * [1, 2] becomes ["1", "2"] on a fresh string type with default lengths. Any other type is
    * returned unchanged.
    */
   public static OvfType<?> getVimCompatibleType(OvfType<?> type)
   {
      if (type._arrayArgVal == null) {
         return type;
      }
      if ((type instanceof OvfPassword)) {
         OvfString string = new OvfString();
         OvfPassword password = (OvfPassword) type;
         string._arrayArgVal = password._arrayArgVal;
         string._minLen = password._minLen;
         string._maxLen = password._maxLen;
         return string;
      }
      if ((type instanceof OvfNumber)) {
         OvfString string = new OvfString();
         OvfNumber<?> number = (OvfNumber<?>) type;
         List<String> choices = new ArrayList<>();
         for (Object choice : number._arrayArgVal) {
            choices.add(choice.toString());
         }
         string._arrayArgVal = choices;
         return string;
      }

      return type;
   }

   public boolean supportsQualifier(QualifierType qualifier)
   {
      return _supportedQualifiers.contains(qualifier);
   }

   public Qualifier getVmwQualifier()
   {
      return _appliedVmwQualifier;
   }

   public String getVmwQualifierArgument()
   {
      return _appliedVmwQualifierArgument;
   }

   /**
    * Returns whatever the applied VMware qualifier argument is, for example "X" after
    * fromVcenterType("ip:X").
    */
   public String getNetworkName()
   {
      return getVmwQualifierArgument();
   }

   /**
    * OVF qualifiers are always processed, VMware ones only when their string is non-null, and both
    * apply to this same instance.
    */
   public void applyQualifiers(String qualifierString, String vmwQualifierString, Collection<String> networkNames)
   throws OvfException
   {
      applyQualifiers(QualifierNamespace.Ovf, qualifierString, networkNames);
      if (vmwQualifierString != null) {
         applyQualifiers(QualifierNamespace.Vmw, vmwQualifierString, networkNames);
      }
   }

   /**
    * The attribute name only feeds the error message. Processing stops at the first bad entry, and
    * qualifiers applied before it stay applied.
    */
   private void applyQualifiers(QualifierNamespace namespace, String qualifierString, Collection<String> networkNames)
   throws OvfException
   {
      String attributeName = "qualifiers";
      if (namespace == QualifierNamespace.Vmw) {
         attributeName = "vmwQualifiers";
      }

      Map<String, Qualifier> qualifierSet = namespace == QualifierNamespace.Vmw ? Qualifier.vmwQualifiers : Qualifier.ovfQualifiers;
      List<QualifierInstance> qualifiers = new ArrayList<>();
      if (!new QualifierParser().parse(qualifierString, qualifiers)) {
         throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_ILLEGAL, qualifierString, attributeName);
      }

      // Repeats are detected by qualifier type, not by keyword text.
      Set <QualifierType> duplicates = EnumSet.noneOf(QualifierType.class);

      for (QualifierInstance instance : qualifiers) {
         Qualifier qualifier = qualifierSet.get(instance.getKeyword());
         if (qualifier == null) {
            throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.QUALIFIER_NOT_SUPPORTED, instance.getKeyword());
         }
         if (!supportsQualifier(qualifier.getQualifierType())) {
            throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.QUALIFIER_NOT_SUPPORTED_FOR_TYPE, qualifier.getKeyword());
         }

         if (duplicates.contains(qualifier.getQualifierType())) {
            throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.QUALIFIER_DUPLICATE, qualifier.getKeyword());
         }
         duplicates.add(qualifier.getQualifierType());

         // A list argument is allowed only for qualifiers declared to take an array argument.
         if (((instance.getArgument() instanceof List)) && (qualifier.getArgumentType() != ArgumentType.ArrayArg)) {
            throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.QUALIFIER_ARGUMENT_ILLEGAL, qualifier.getKeyword());
         }

         applyQualifier(instance, instance.getArgument(), networkNames);
      }
   }

   /**
    * Validates the argument first, because the MinLength and MaxLength cases read the _intArgVal
    * that validation just parsed.
    */
   protected void applyQualifier(Qualifier qualifier, Object argument, Collection<String> networkNames)
   throws OvfException
   {
      validateQualifierArgument(qualifier.getArgumentType(), argument, networkNames);

      switch (qualifier.getQualifierType()) {
         case MinLength:
            // UIntArg validation already limited the value to 0..UINT_MAX; this narrows it to
            // 0..MAXVALSIZE, so intValue cannot overflow.
            if ((_intArgVal.compareTo(BigInteger.ZERO) < 0) || (_intArgVal.compareTo(BigInteger.valueOf(MAXVALSIZE)) > 0)) {
               throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.QUALIFIER_MINLEN_INVALID, _intArgVal, MAXVALSIZE);
            }
            _minLen = _intArgVal.intValue();
            break;
         case MaxLength:
            if ((_intArgVal.compareTo(BigInteger.ZERO) < 0) || (_intArgVal.compareTo(BigInteger.valueOf(MAXVALSIZE)) > 0)) {
               throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.QUALIFIER_MAXLEN_INVALID, _intArgVal, MAXVALSIZE);
            }
            _maxLen = _intArgVal.intValue();
            break;
         // MinValue, MaxValue and ValueMap change no state in this class.
         case MinValue:
            break;
         case MaxValue:
            break;
         case ValueMap:
            break;
         case Ip:
            _appliedVmwQualifier = qualifier;
            _appliedVmwQualifierArgument = ((String)argument);
            break;
         case IpNoArg:
            _requireIpAddress = true;
            break;
         // These network qualifiers record the keyword and argument and also set
         // _requireEmptyValue.
         case VimIp:
         case Net:
         case Netmask:
         case Gateway:
         case DomainName:
         case HostPrefix:
         case Dns:
         case Subnet:
         case SearchPath:
         case HttpProxy:
         case AutoIp:
            _appliedVmwQualifier = qualifier;
            _appliedVmwQualifierArgument = ((String)argument);
            _requireEmptyValue = true;
            break;
         default:
            // The assert only fires when assertions are enabled; otherwise unhandled types are
            // ignored.
            assert false : ("Unhandled enum value: " + qualifier.getQualifierType());
            break;
      }
   }

   /**
    * Validates the specified argument against the provided argument type. Derived classes may
    *     enforce additional constraints by overriding the
    *     {@link #validateArrayArgument(List)} method.
    *
    * @param argumentType Argument type.
    * @param argument Argument to check.
    * @param networks List of known networks.
    *
    * @throws OvfException If validation fails.
    */
   protected void validateQualifierArgument(ArgumentType argumentType, Object argument, Collection<String> networks)
   throws OvfException
   {
      switch (argumentType) {
         case ArrayArg:
            // A non-list argument is rejected here; a list is handed to validateArrayArgument,
            // which subclasses may override.
            if ((argument instanceof List)) {
               validateArrayArgument((List<String>) argument);
            } else {
               throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.ARGUMENT_VALUE_ILLEGAL, argument);
            }

            break;
         case UIntArg:
            try
            {
               // The parsed value is stored before the range check, so a rejected value still
               // remains in _intArgVal when the exception is thrown.
               _intArgVal = new BigInteger((String)argument);
               if ((_intArgVal.compareTo(BigInteger.ZERO) < 0) || (_intArgVal.compareTo(BigInteger.valueOf(OvfInt.UINT_MAX)) > 0)) {
                  throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.ARGUMENT_VALUE_NOT_UINT, argument);
               }
            } catch (NumberFormatException e) {
               throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.ARGUMENT_VALUE_NOT_UINT, argument);
            }
            break;
         case NetworkArg:
            // With a null network collection any network name is accepted.
            if ((networks != null) && (!networks.contains(argument))) {
               throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.ARGUMENT_VALUE_NOT_NETWORK, argument);
            }
            break;
         // Accepts only a null argument or an empty string.
         case VimIpArg:
            if ((argument != null) && (!(argument instanceof String))) {
               throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.ARGUMENT_VALUE_REQUIRED_EMPTY, argument);
            }
            if (((argument instanceof String)) && (StringUtils.isNotEmpty((String) argument)))
               throw new OvfException(OvfError.VALUE_ILLEGAL, OvfMessage.ARGUMENT_VALUE_REQUIRED_EMPTY, argument);
            break;
      }
   }

   /**
    * Validates array qualifier arguments generically. If the arguments are type-specific, or (as for
    * OvfString) there is a non-deterministic requirement for array qualifiers, then this method should
    * be overridden in the derived class.
    *
    * @param arrayArgument Array argument.
    *
    * @throws OvfException If validation fails.
    */
   protected void validateArrayArgument(List<String> arrayArgument)
   throws OvfException
   {
   }

   protected boolean isIpv4(String argument)
   {
      return argument.matches("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
   }

   protected boolean isIpv6(String argument)
   {
      // The fast path accepts the full eight-group form; a string containing spaces is rejected
      // before normalizing.
      boolean ok = argument.matches("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");
      if (ok) {
         return true;
      }
      if (argument.contains(" ")) {
         return false;
      }
      // Both helpers return "" on failure, which then fails the final full-form match.
      argument = normalizeMixedIpv6(argument);
      argument = normalizeCompressedIpv6(argument);
      return argument.matches("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");
   }

   private String normalizeMixedIpv6(String address)
   {
      int firstDotPos = address.indexOf(".");
      if (firstDotPos == -1) {
         return address;
      }
      int lastColonPos = address.lastIndexOf(":");
      // The dotted part must follow the last colon; a string without any colon, or with a dot
      // before that colon, returns "".
      if ((lastColonPos != -1) && (firstDotPos >= lastColonPos)) {
         String ipv4Part = address.substring(lastColonPos + 1);
         if (!isIpv4(ipv4Part)) {
            return "";
         }
         StringBuffer result = new StringBuffer(address.substring(0, lastColonPos + 1));
         String[] octets = ipv4Part.split("\\.");
         int i = 0;
         while (i < 4) {
            if (i == 2) {
               result.append(":");
            }
            try {
               int octet = Integer.parseInt(octets[i]);
               String hex = Integer.toHexString(octet);
               if (hex.length() == 1) {
                  result.append("0");
               }
               result.append(hex);
               i++;
            } catch (NumberFormatException e) {
               return "";
            }
         }
         return result.toString();
      }
      return "";
   }

   /**
    * Expands "::" to enough zero groups to make eight: "::1" has one group, so seven "0000" groups
    * are added, and "::" alone yields eight zero groups. If the other groups already number eight
    * or more, "" is returned.
    */
   private String normalizeCompressedIpv6(String address) {
      int doubleColonPos = address.indexOf("::");
      if (doubleColonPos == -1) {
         return address;
      }
      String prefix = address.substring(0, doubleColonPos);
      String suffix = address.substring(doubleColonPos + "::".length());
      int groupCount = 0;
      if (prefix.length() > 0) {
         groupCount += prefix.split(":").length;
      }
      if (suffix.length() > 0) {
         groupCount += suffix.split(":").length;
      }
      int compressedGroupCount = 8 - groupCount;
      if (compressedGroupCount < 1) {
         return "";
      }
      StringBuffer result = new StringBuffer(prefix);
      if (prefix.length() > 0) {
         result.append(":");
      }
      for (int i = 0; i < compressedGroupCount; i++) {
         result.append("0000:");
      }
      // With nothing after "::", the trailing colon left by the last zero group is trimmed.
      if (suffix.length() == 0)
         return result.substring(0, result.length() - 1);
      result.append(suffix);
      return result.toString();
   }

   public abstract void validate(String paramString, boolean paramBoolean)
   throws OvfException;

   /**
    * Subclasses render the type back to the vCenter type string form that fromVcenterType parses.
    */
   public abstract String toVcenterType();

   /**
    * Returns the value unchanged by default.
    */
   public String getVcenterValue(String value)
   {
      return value;
   }

   public abstract String toOvfString();

   /**
    * Returns null by default, meaning no qualifier string.
    */
   public String getOvfQualifierString() {
      return null;
   }

   public String getVmwQualifierString() {
      return null;
   }
}
