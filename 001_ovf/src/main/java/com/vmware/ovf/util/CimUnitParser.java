/*
 * Converts a CIM unit string such as "byte*2^20" into a whole-number multiplier of a required base
 * unit. Legacy names like "megabytes" are first rewritten to the expression form. ScannerContext
 * then holds one look-ahead token from CimUnitScanner, and a null token marks the end of input.
 * parseUnitDef walks the grammar "unit [*n [*n]] [^n]" and parseNumber reads each number, so
 * convert can scale an allocation by the result.
 */
package com.vmware.ovf.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

public class CimUnitParser {

    public static enum Symbol {
        UNIT,
        NUMBER,
        MULTIPLY,
        DIVIDE,
        MINUS,
        PLUS,
        EXPONENT
    }

    //
    // Deprecated units defined by CIM
    //
    private static HashMap<String, String> _deprecatedUnits;

    static {
        // Keys are trimmed lower-case names, matching the form normalizeOldStyle looks up; values
        // must parse back through parseUnitDef.
        _deprecatedUnits = new HashMap<String, String>();
        // add the deprecated units definitions
        _deprecatedUnits.put("bytes", "byte");
        _deprecatedUnits.put("kilobytes", "byte*2^10");
        _deprecatedUnits.put("megabytes", "byte*2^20");
        _deprecatedUnits.put("gigabytes", "byte*2^30");
        _deprecatedUnits.put("hertz", "hertz");
        _deprecatedUnits.put("kilohertz", "hertz*10^3");
        _deprecatedUnits.put("megahertz", "hertz*10^6");
        _deprecatedUnits.put("gigahertz", "hertz*10^9");
    }

    public static class Token {

        public Token(Symbol sym) {
            this(sym, null);
        }

        public Token(Symbol sym, Object value) {
            _sym = sym;
            _value = value;
        }

        public Symbol getSymbol() {
            return _sym;
        }

        public String getValue() {
            return (String) _value;
        }

        private final Symbol _sym;
        private final Object _value;
    }

    private static class ScannerContext {

        ScannerContext(String unitDef) {
            _scanner = new CimUnitScanner(new StringReader(unitDef));
            // Primes the look-ahead so getToken, match and atEnd work right after construction.
            getNextToken();
        }

        public Token getToken() {
            return _current;
        }

        public boolean match(Symbol sym) {
            if (_current == null || (_current.getSymbol() != sym))
                return false;
            return true;
        }

        public boolean atEnd() {
            if (_current == null)
                return true;
            return false;
        }

        public Token getNextToken() {
            try {
                _current = _scanner.scan();
            } catch (IOException e) {
                // Scanner I/O errors surface unchecked, so callers only declare
                // NumberFormatException.
                throw new RuntimeException(e);
            }
            return _current;
        }

        private final CimUnitScanner _scanner;
        private Token _current;
    }

    //
    // The base unit for bytes in CIM
    //
    public static String BASEUNIT_BYTE = "byte";

    /**
     * For example, allocation 4 with "megabytes" and base "byte" gives 4 * 1048576.
     */
    public static long convert(long allocation, String unitDef, String baseType) {
        return allocation * parseUnitDef(unitDef, baseType);
    }

    public static long parseUnitDef(String unitDef, String baseType) throws NumberFormatException {
        unitDef = normalizeOldStyle(unitDef);

        ScannerContext scanner = new ScannerContext(unitDef);
        if ( scanner.atEnd() ) {
            // If no unit is provided, then it is assumed to be in units of the base unit
            return 1;
        }
        if (!scanner.match(Symbol.UNIT))
            throw new NumberFormatException("expected unit");
        // The unit must equal baseType exactly, so "hertz" is rejected when "byte" is expected.
        if (!baseType.equals(scanner.getToken().getValue())) {
            throw new NumberFormatException("expected unit");
        }
        scanner.getNextToken();

        if ( scanner.atEnd() ) {
            // If no multiplier is specified then the value is 1
            return 1;
        }
        // parse the multiplication part
        boolean hasMultiply = false;
        // multiplier2 holds a leading factor when two multiplications appear; otherwise it stays
        // 1.
        long multiplier1 = 1;
        long multiplier2 = 1;
        if (scanner.match(Symbol.MULTIPLY)) {
            scanner.getNextToken();
            multiplier1 = parseNumber(scanner);
            hasMultiply = true;
        }
        if (scanner.match(Symbol.MULTIPLY)) {
            scanner.getNextToken();
            // For "byte*4*2^10", the 4 shifts into multiplier2 and 2 becomes the base, giving 4 *
            // 2^10 = 4096.
            multiplier2 = multiplier1;
            multiplier1 = parseNumber(scanner);
        }
        long exponent = 1;
        // An exponent is accepted only after a multiplication; "byte^2" leaves the exponent token
        // unread and fails the end check.
        if (scanner.match(Symbol.EXPONENT) && hasMultiply) {
            scanner.getNextToken();
            exponent = parseNumber(scanner);
        }
        if (!scanner.atEnd())
            throw new NumberFormatException("unexpected input at end");

        // For "byte*2^20": multiplier1 = 2, exponent = 20, multiplier2 = 1, giving 1048576.
        long result = multiplier2 * (long)Math.pow(multiplier1, exponent);
        // Rejects zero results, such as "byte*0", and products that wrapped past the long range.
        if (result <= 0) {
            throw new NumberFormatException("Overflow calculating multiplier");
        }
        return result;
    }

    static long parseNumber(ScannerContext scanner) {
        // A leading '+' is skipped; a '-' is refused before any number is read.
        if (scanner.match(Symbol.PLUS)) {
            scanner.getNextToken();
        } else if (scanner.match(Symbol.MINUS)) {
            throw new NumberFormatException("negative values not allowed");
        }
        if (!scanner.match(Symbol.NUMBER))
            throw new NumberFormatException("expected a number");
        // Long.parseLong throws NumberFormatException on digits beyond the long range.
        long value = Long.parseLong(scanner.getToken().getValue());
        scanner.getNextToken();
        return value;
    }

    private static String normalizeOldStyle(String unitDef) {
        // Trimming and English-locale lower-casing apply to every input, so non-legacy strings
        // also reach the scanner in that form.
        unitDef = unitDef.trim().toLowerCase(Locale.ENGLISH);
        String normalized = _deprecatedUnits.get(unitDef);
        if (normalized != null)
            return normalized;
        return unitDef;
    }

}
