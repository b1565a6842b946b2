package com.vmware.ovf.handler.properties;

/**
 * OVF real32 type, which parameters are its min and max values.
 */
public class OvfReal32 extends OvfNumber<Float> {
   private static final long serialVersionUID = -4218548462907071158L;

   /**
    * Constructor, sets number qualifiers and default min/max
    */
   public OvfReal32() {
      // The default bounds cover every finite float, so an untouched property only rejects values
      // outside that range.
      _supportedQualifiers = numberQualifiers;
      // Chained so the type and qualifier values share one boxed instance
      _typeMinValue = _minValue = -Float.MAX_VALUE;
      // Sharing instances keeps getOvfQualifierString from emitting MinValue or MaxValue until a
      // qualifier replaces them.
      _typeMaxValue = _maxValue = Float.MAX_VALUE;
   }

   /**
    * Convert a string to a Float value
    *
    * @param value Value to convert
    * @return The parsed Float value
    * @throws NumberFormatException
    */
   @Override
   protected Float parseNumber(String value) throws NumberFormatException {
      // Parsing accepts forms like "1e3" and ignores surrounding whitespace. "NaN" parses and
      // compares above every bound, so validate rejects it.
      return Float.parseFloat(value);
   }

   /** {@inheritDoc} */
   @Override
   public String toVcenterType() {
      return toVcenterType(OvfPropertyTypes.REAL);
   }

   /** {@inheritDoc} */
   @Override
   public String toOvfString() {
      return "real32";
   }
}
