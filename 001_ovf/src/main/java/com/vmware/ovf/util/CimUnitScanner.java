package com.vmware.ovf.util;

import com.vmware.ovf.util.CimUnitParser.Symbol;
import com.vmware.ovf.util.CimUnitParser.Token;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

/**
 * Splits a CIM allocation unit such as "byte * 2^20" into tokens: units, numbers and the
 * operators * / - + ^. White space between tokens is skipped.
 */
public class CimUnitScanner {

    public CimUnitScanner(Reader reader) {
        _reader = reader;
    }

    /**
     * Returns the next token, or null at the end of input.
     *
     * @throws NumberFormatException on a character that belongs to no token
     */
    public Token scan() throws IOException {
        if (_input == null) {
            _input = IOUtils.toString(_reader);
        }
        while (_pos < _input.length() && Character.isWhitespace(_input.charAt(_pos))) {
            _pos++;
        }
        if (_pos >= _input.length()) {
            return null;
        }
        final char c = _input.charAt(_pos);
        if (Character.isLetter(c)) {
            return new Token(Symbol.UNIT, readWhile(true));
        }
        if (Character.isDigit(c)) {
            return new Token(Symbol.NUMBER, readWhile(false));
        }
        _pos++;
        switch (c) {
        case '*':
            return new Token(Symbol.MULTIPLY);
        case '/':
            return new Token(Symbol.DIVIDE);
        case '-':
            return new Token(Symbol.MINUS);
        case '+':
            return new Token(Symbol.PLUS);
        case '^':
            return new Token(Symbol.EXPONENT);
        default:
            throw new NumberFormatException("unexpected character '" + c + "'");
        }
    }

    private String readWhile(boolean letters) {
        final int begin = _pos;
        while (_pos < _input.length()
                && (letters ? Character.isLetter(_input.charAt(_pos)) : Character.isDigit(_input.charAt(_pos)))) {
            _pos++;
        }
        return _input.substring(begin, _pos);
    }

    private final Reader _reader;
    private String _input;
    private int _pos;
}
