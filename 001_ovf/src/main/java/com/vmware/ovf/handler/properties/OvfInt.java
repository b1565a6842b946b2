package com.vmware.ovf.handler.properties;

import java.math.BigInteger;

/**
 * A parameterized OVF integer type, which parameters are its min and max values.
 * This class is used for:
 * - converting a vCenter type string to an OVF type
 * - calculating the type to use based on min and max values
 */
public class OvfInt extends OvfNumber<BigInteger> {
   /**
    * The type bounds pick the OVF type string in toOvfString. The qualifier bounds are what
    * validate checks values against.
    */
   private static final long serialVersionUID = -4538130874288063639L;

   /** Largest unsigned byte value */
   public static final short UBYTE_MAX = 255;

   /** Largest unsigned short value */
   public static final int USHORT_MAX = 65535;

   /** Largest unsigned integer value */
   public static final long UINT_MAX = 4294967295L;

   /** Largest unsigned long value */
   public static final String ULONG_MAX = "18446744073709551615";

   /**
    * Constructor, sets number qualifiers and default min/max
    *
    * @param minValue Minimum value
    * @param maxValue Maximum value
    */
   public OvfInt(BigInteger minValue, BigInteger maxValue) {
      // The qualifier bounds start as the same objects as the type bounds. Because of this,
      // getOvfQualifierString emits nothing for them until a qualifier replaces one.
      _supportedQualifiers = numberQualifiers;
      _minValue = minValue;
      _typeMinValue = minValue;
      _maxValue = maxValue;
      _typeMaxValue = maxValue;
   }

   /**
    * Convert a string to a BigInteger value
    *
    * @param value Value to convert
    * @return The parsed BigInteger value
    * @throws NumberFormatException
    */
   @Override
   protected BigInteger parseNumber(String value) throws NumberFormatException {
      return new BigInteger(value);
   }

   /**
    * Convert a vCenter range to an OVF type.
    * This is used by VC extension side to determine the type string to store in OVF descriptor.
    *
    * @param minStr Minimum value
    * @param maxStr Maximum value
    * @return OvfInt class encapsulating the type which the OVF descriptor will contain
    */
   public static OvfInt fromVcenterRange(String minStr, String maxStr) {
      // A string that is not an integer throws NumberFormatException from the BigInteger
      // constructor.
      BigInteger minValue = new BigInteger(minStr);
      BigInteger maxValue = new BigInteger(maxStr);
      BigInteger typeMin;
      BigInteger typeMax;

      // If the range includes a negative value treat it as a signed value
      if (minValue.signum() < 0 || maxValue.signum() < 0) {
         // Determine whether we can use a byte, short, int, or long to store this value
         long min = minValue.longValue();
         long max = maxValue.longValue();
         // The narrowest signed range that holds both ends is chosen, e.g. -5..100 gives -128..127
         // and -1..200 gives -32768..32767.
         if (min >= Integer.MIN_VALUE && max <= Integer.MAX_VALUE) {
            if (min >= Short.MIN_VALUE && max <= Short.MAX_VALUE) {
               if (min >= Byte.MIN_VALUE && max <= Byte.MAX_VALUE) {
                  // Byte range
                  typeMin = BigInteger.valueOf(Byte.MIN_VALUE);
                  typeMax = BigInteger.valueOf(Byte.MAX_VALUE);
               }
               else {
                  // Short range
                  typeMin = BigInteger.valueOf(Short.MIN_VALUE);
                  typeMax = BigInteger.valueOf(Short.MAX_VALUE);
               }
            }
            else {
               // Integer range
               typeMin = BigInteger.valueOf(Integer.MIN_VALUE);
               typeMax = BigInteger.valueOf(Integer.MAX_VALUE);
            }
         }
         else {
            // Long range
            typeMin = BigInteger.valueOf(Long.MIN_VALUE);
            typeMax = BigInteger.valueOf(Long.MAX_VALUE);
         }
      }
      else {
         // Take unsigned min
         typeMin = BigInteger.ZERO;

         // Determine whether we can use a byte, short, int, or long to store this value
         // Once we are using BigInteger, do all carrying around and comparisons with BigInteger
         if (maxValue.compareTo(BigInteger.valueOf(UINT_MAX)) > 0) {
            // Largest possible unsigned long range
            typeMax = new BigInteger(ULONG_MAX);
         }
         else {
            // max is at most UINT_MAX here, so longValue is exact. For example, 0..300 gives
            // 0..65535 and 0..70000 gives 0..4294967295.
            long max = maxValue.longValue();
            if (max > USHORT_MAX) {
               // Unsigned integer range
               typeMax = BigInteger.valueOf(UINT_MAX);
            }
            else if (max > UBYTE_MAX) {
               // Unsigned short range
               typeMax = BigInteger.valueOf(USHORT_MAX);
            }
            else {
               // Unsigned byte range
               typeMax = BigInteger.valueOf(UBYTE_MAX);
            }
         }
      }

      // Create OvfInt with the type's min and max values
      OvfInt result = new OvfInt(typeMin, typeMax);
      // Set the min and max qualifier values
      result._minValue = minValue;
      // These are separately parsed objects, so they never share identity with the type bounds.
      // MinValue and MaxValue are therefore always emitted, even for 0..255.
      result._maxValue = maxValue;
      return result;
   }

   /** {@inheritDoc} */
   @Override
   public String toVcenterType() {
      return toVcenterType(OvfPropertyTypes.INT);
   }

   /** {@inheritDoc} */
   @Override
   public String toOvfString() {
      // The type is signed if either type bound is negative. Each branch matches on the exact type
      // max, and any other max falls through to the 64-bit signed or 32-bit unsigned name.
      boolean topBitSet = _typeMaxValue.signum() < 0 || _typeMinValue.signum() < 0;
      if (topBitSet) {
         // Signed type
         long max = _typeMaxValue.longValue();
         if (max == Byte.MAX_VALUE) {
            return OvfPropertyTypes.SINT8;
         }
         else if (max == Short.MAX_VALUE) {
            return OvfPropertyTypes.SINT16;
         }
         else if (max == Integer.MAX_VALUE) {
            return OvfPropertyTypes.SINT32;
         }
         else {
            return OvfPropertyTypes.SINT64;
         }
      }
      else {
         // Unsigned type
         if (_typeMaxValue.compareTo(BigInteger.valueOf(UINT_MAX)) > 0) {
            // Only a type max above UINT_MAX gives uint64, e.g. the ULONG_MAX set by
            // fromVcenterRange.
            return OvfPropertyTypes.UINT64;
         }
         else {
            long max = _typeMaxValue.longValue();
            if (max == UBYTE_MAX) {
               return OvfPropertyTypes.UINT8;
            }
            else if (max == USHORT_MAX) {
               return OvfPropertyTypes.UINT16;
            }
            else {
               return OvfPropertyTypes.UINT32;
            }
         }
      }
   }
}
