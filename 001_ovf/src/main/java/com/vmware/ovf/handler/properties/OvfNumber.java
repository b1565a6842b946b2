package com.vmware.ovf.handler.properties;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * OVF numeric type
 *
 * @param <T> Number type (int, real, etc.)
 */
public abstract class OvfNumber<T extends Comparable<? super T>>
      extends OvfType<T> {
   private static final long serialVersionUID = -5593289127951794828L;
   private static final Logger logger = LoggerHelper.getLogger(OvfNumber.class);
   /**
    * MinValue, MaxValue and ValueMap are the only qualifiers a number type accepts.
    */
   public static final Set<QualifierType> numberQualifiers;
   static {
      EnumSet<QualifierType> s = EnumSet.noneOf(QualifierType.class);
      s.add(QualifierType.MinValue);
      s.add(QualifierType.MaxValue);
      s.add(QualifierType.ValueMap);
      numberQualifiers = Collections.unmodifiableSet(s);
   }

   /** Minimum possible value for this number type */
   protected T _typeMinValue;

   /** Maximum possible value for this number type */
   protected T _typeMaxValue;

   /** The value for the current MinValue qualifier */
   protected T _minValue;

   /** The value for the current MaxValue qualifier */
   protected T _maxValue;

   /** Argument value for the qualifier currently being applied */
   protected T _numberArgVal;

   /** {@inheritDoc} */
   @Override
   public void validate(String valueString, boolean powerOn) throws OvfException {
      // Validate the parameterized type
      if (_minValue.compareTo(_maxValue) > 0) {
         // This is checked before the empty-value shortcut, so MinValue greater than MaxValue is
         // reported even for an empty value.
         throw new OvfException(
               OvfError.VALUE_ILLEGAL,
               OvfMessage.QUALIFIER_MINVAL_MAXVAL_INVALID,
               _minValue,
               _maxValue);
      }

      // valueString must be non-null. An empty value passes only when not powering on.
      if(powerOn == false && valueString.isEmpty()) {
         // Empty value OK if not powering on
         return;
      }

      try {
         // Only a NumberFormatException from parsing is turned into PROPERTY_VALUE_NOT_NUMBER. The
         // OvfExceptions below pass through unchanged.
         T value = parseNumber(valueString);

         // Check value range
         if (value.compareTo(_minValue) < 0 ||
               value.compareTo(_maxValue) > 0) {
            throw new OvfException(OvfError.VALUE_ILLEGAL,
                  OvfMessage.PROPERTY_VALUE_OUT_OF_RANGE,
                  value, _minValue, _maxValue);
         }

         // Membership uses the list's contains, so with a ValueMap present a value must both lie
         // in range and equal one of the parsed entries.
         if (_arrayArgVal != null && !_arrayArgVal.contains(value)) {
            throw new OvfException(OvfError.VALUE_ILLEGAL,
                  OvfMessage.PROPERTY_VALUE_MAP_NOT_DEFINED, value);
         }
      }
      catch (NumberFormatException nfe) {
         throw new OvfException(nfe, OvfError.VALUE_ILLEGAL,
               OvfMessage.PROPERTY_VALUE_NOT_NUMBER, valueString);
      }
   }

   /**
    * Convert number to type
    *
    * @param value The value to convert
    * @return Value after conversion
    * @throws NumberFormatException When value cannot be converted to type
    */
   protected abstract T parseNumber(String value) throws NumberFormatException;

   /**
    * Apply a qualifier, using argument as already parsed in super.applyQualifier
    *
    * @param qualifier Qualifier to apply
    * @param argument The parsed argument associated with this qualifier
    * @param exportedNetworks Networks in OVF Envelope (for VimIpArgument)
    * @throws OvfException
    */
   @Override
   protected void applyQualifier(Qualifier qualifier, Object argument,
         Collection<String> exportedNetworks) throws OvfException {
      // First apply things which are common to all types
      super.applyQualifier(qualifier, argument, exportedNetworks);

      // Apply things specific to OvfNumber type
      switch (qualifier.getQualifierType()) {
         case MinValue:
            // MinValue is checked only against the type bounds, not against MaxValue. A MinValue
            // above MaxValue is accepted here and only rejected in validate.
            if (_numberArgVal.compareTo(_typeMinValue) < 0 ||
                  _numberArgVal.compareTo(_typeMaxValue) > 0) {
               throw new OvfException(OvfError.VALUE_ILLEGAL,
                     OvfMessage.PROPERTY_VALUE_OUT_OF_RANGE,
                     _numberArgVal, _typeMinValue,
                     _typeMaxValue);
            }
            _minValue = _numberArgVal;
            break;

         case MaxValue:
            // As with MinValue, this is checked against the type bounds only.
            if (_numberArgVal.compareTo(_typeMinValue) < 0 ||
                  _numberArgVal.compareTo(_typeMaxValue) > 0) {
               throw new OvfException(OvfError.VALUE_ILLEGAL,
                     OvfMessage.PROPERTY_VALUE_OUT_OF_RANGE,
                     _numberArgVal, _typeMinValue,
                     _typeMaxValue);
            }
            _maxValue = _numberArgVal;
            break;

         default:
            // Nothing else for the base number type class
            break;
      }
   }

   /**
    * Validate for valid Number array argument (used for ValueMap).  Stores the Number array in a member variable.
    *
    * @throws OvfException
    */
   @Override
   protected void validateArrayArgument(List<String> array) throws OvfException {
      try {
         // Each call replaces any earlier list. Entries are trimmed before parsing, and one
         // unparsable entry fails the whole ValueMap.
         _arrayArgVal = new ArrayList<T>();
         for(String arrayValue : array) {
            _arrayArgVal.add(parseNumber(arrayValue.trim()));
         }
      }
      catch(NumberFormatException nfe) {
         throw new OvfException(nfe, OvfError.VALUE_ILLEGAL,
               OvfMessage.PARSE_ERROR);
      }
   }

   /**
    * Parse and validate the argument for a qualifier, storing the parsed value
    * so that it can be applied later
    *
    * @param argument Argument value, unparsed
    * @param argumentType Type of the argument
    * @param exportedNetworks List of networks names to check for Network type argument
    *
    * @throws OvfException
    */
   @Override
   protected void validateQualifierArgument(ArgumentType argumentType,
         Object argument, Collection<String> exportedNetworks)
         throws OvfException {
      switch (argumentType) {
         case NumberArg: // MinValue, MaxValue
            try {
               // The argument is cast to String, so a non-String argument throws
               // ClassCastException rather than an OvfException.
               _numberArgVal = parseNumber((String)argument);
            }
            catch (NumberFormatException nfe) {
               throw new OvfException(nfe, OvfError.VALUE_ILLEGAL,
                     OvfMessage.ARGUMENT_VALUE_NOT_NUMBER, argument);
            }
            break;

         default:
            // The other arg types belong to other qualifiers, not these numeric ones
            super.validateQualifierArgument(argumentType, argument, exportedNetworks);
            break;
      }
   }

   /**
    * Convert to a vCenter type string, including min and max
    *
    * @param baseType String representing type without min and max values.
    *                 (e.g. "int", "uint32", "string", etc.)
    */
   protected String toVcenterType(String baseType) {
      // The vCenter type string has no place for a value map, so it is dropped with only a
      // warning.
      if (_arrayArgVal != null) {
         logger.warn("Ignoring value map on number property");
      }

      StringBuffer result = new StringBuffer(baseType);
      // For example, an int with bounds 5 and 8 gives "int(5..8)". An untouched OvfReal32 gives
      // "real(-3.4028235E38..3.4028235E38)".
      result.append("(").append(_minValue).append("..").append(_maxValue).append(")");
      return result.toString();
   }

   /**
    * Get OVF qualifier string for this type to include as qualifiers in the <ovf:Property> element.
    * For example, for an int type with min 5 and max 8, this would return "MinValue(5) MaxValue(8)"
    *
    * @return String containing all qualifiers separated by single spaces, or null if no qualifiers
    */
   @Override
   public String getOvfQualifierString() {
      List<String> qualifiers = new ArrayList<String>();
      // This compares references, not values. A bound set by a qualifier is emitted even when it
      // equals the type bound numerically.
      if (_minValue != _typeMinValue) {
         qualifiers.add(new StringBuilder().append("MinValue")
                                           .append("(")
                                           .append(_minValue)
                                           .append(")").toString());
      }

      if (_maxValue != _typeMaxValue) {
         qualifiers.add(new StringBuilder().append("MaxValue")
                                           .append("(")
                                           .append(_maxValue)
                                           .append(")").toString());
      }

      if (qualifiers.isEmpty()) {
         // This returns null rather than an empty string when there are no qualifiers, so callers
         // must check for null.
         return null;
      }

      return StringUtils.join(qualifiers, ' ');
   }
}
