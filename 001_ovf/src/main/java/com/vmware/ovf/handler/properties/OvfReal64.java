package com.vmware.ovf.handler.properties;

/**
 * OVF real64 type, which parameters are its min and max values.
 */
public class OvfReal64 extends OvfNumber<Double> {
   private static final long serialVersionUID = -5371533381731041636L;

   /**
    * Constructor, sets number qualifiers and default min/max
    */
   public OvfReal64() {
      // The default bounds cover every finite double, so an untouched property only rejects values
      // outside that range.
      _supportedQualifiers = numberQualifiers;
      // Chained so the type and qualifier values share one boxed instance
      _typeMinValue = _minValue = -Double.MAX_VALUE;
      // Sharing instances keeps getOvfQualifierString from emitting MinValue or MaxValue until a
      // qualifier replaces them.
      _typeMaxValue = _maxValue = Double.MAX_VALUE;
   }

   /**
    * Convert a string to a Double value
    *
    * @param value Value to convert
    * @return The parsed Double value
    * @throws NumberFormatException
    */
   @Override
   protected Double parseNumber(String value) throws NumberFormatException {
      // As with real32, "NaN" parses but compares above every bound, so validate rejects it.
      return Double.parseDouble(value);
   }

   /** {@inheritDoc} */
   @Override
   public String toVcenterType() {
      return toVcenterType(OvfPropertyTypes.REAL);
   }

   /** {@inheritDoc} */
   @Override
   public String toOvfString() {
      return "real64";
   }
}
