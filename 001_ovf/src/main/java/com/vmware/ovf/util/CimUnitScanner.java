package com.vmware.ovf.util;

import com.vmware.ovf.util.CimUnitParser.Symbol;
import com.vmware.ovf.util.CimUnitParser.Token;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a CIM allocation unit such as "byte * 2^20" into tokens: units, numbers and the
 * operators * / - + ^. White space between tokens is skipped.
 */
public class CimUnitScanner {

   private final Reader _reader;
   private int _next;

   public CimUnitScanner(Reader reader) {
      _reader = reader;
   }

   /**
    * Returns the next token, or null at the end of input.
    *
    * @throws NumberFormatException on a character that belongs to no token
    */
   public Token scan() throws IOException {
      int c = peek();
      while (c != -1 && Character.isWhitespace(c)) {
         _next = 0;
         c = peek();
      }
      if (c == -1) {
         return null;
      }
      if (Character.isLetter(c)) {
         return new Token(Symbol.UNIT, readWhile(true));
      }
      if (Character.isDigit(c)) {
         return new Token(Symbol.NUMBER, readWhile(false));
      }
      _next = 0;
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
         throw new NumberFormatException("unexpected character '" + (char) c + "'");
      }
   }

   private String readWhile(boolean letters) throws IOException {
      final StringBuilder text = new StringBuilder();
      int c = peek();
      while (c != -1 && (letters ? Character.isLetter(c) : Character.isDigit(c))) {
         text.append((char) c);
         _next = 0;
         c = peek();
      }
      return text.toString();
   }

   /**
    * Returns the next character without consuming it; setting _next to 0 consumes it.
    */
   private int peek() throws IOException {
      if (_next == 0) {
         _next = _reader.read();
      }
      return _next;
   }
}
