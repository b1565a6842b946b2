/*
 * Turns a qualifier string into tokens for the qualifier parser. It reads the whole input into
 * memory first, then walks it with a single cursor. scan hands out one token per call and
 * remembers that token's symbol, because whether a run of white space counts as a delimiter
 * depends on the token before it. It recognizes identifiers, the word null, single- or
 * double-quoted strings, signed or unsigned numbers, brackets and lone plus or minus signs; any
 * other character is an IOException.
 */
package com.vmware.ovf.handler.properties;

import com.vmware.ovf.handler.properties.QualifierParser.Symbol;
import com.vmware.ovf.handler.properties.QualifierParser.Token;

import java.io.IOException;
import java.io.Reader;

import org.apache.commons.io.IOUtils;

/**
 * Splits a qualifier string such as MinLen(2) ValueMap{"a", "b"} into tokens for QualifierParser.
 */
class QualifierScanner
{
   /**
    * Characters next to which white space is not a delimiter.
    */
   private static final String BRACKETS = "(){}";

   private final String _input;
   /**
    * Cursor into _input; it only ever moves forward.
    */
   private int _pos;
   /**
    * Symbol of the last token scan returned, or null before the first call and after the end.
    */
   private Symbol _previous;

   QualifierScanner(Reader reader) throws IOException
   {
      _input = IOUtils.toString(reader);
   }

   /**
    * Returns the next token, or null at the end of input.
    *
    * @throws IOException on an illegal character or an unterminated quote
    */
   public Token scan() throws IOException
   {
      final Token token = next();
      // Remember the symbol so the next call can tell whether white space after a bracket
      // separates values.
      _previous = token == null ? null : token.getSymbol();
      return token;
   }

   private Token next() throws IOException
   {
      final int start = _pos;
      boolean comma = false;
      while (_pos < _input.length()
            && (_input.charAt(_pos) == ',' || Character.isWhitespace(_input.charAt(_pos))))
      {
         comma |= _input.charAt(_pos) == ',';
         _pos++;
      }
      if (_pos > start)
      {
         final boolean nextToBracket = (_pos < _input.length() && BRACKETS.indexOf(_input.charAt(_pos)) >= 0)
               || _previous == Symbol.LPAREN || _previous == Symbol.RPAREN
               || _previous == Symbol.LBRACE || _previous == Symbol.RBRACE;
         // A run containing a comma is always exactly one DELIMITER, however many commas it holds.
         // A run of spaces alone is a DELIMITER only when it is not leading, not trailing and not
         // touching a bracket. So "a b" gives IDENTIFIER, DELIMITER, IDENTIFIER, while "MinLen(2)
         // ValueMap" has no DELIMITER after the closing parenthesis.
         if (comma || !(start == 0 || _pos == _input.length() || nextToBracket))
         {
            return new Token(Symbol.DELIMITER);
         }
      }
      if (_pos >= _input.length())
      {
         return null;
      }
      final char c = _input.charAt(_pos);
      if (Character.isLetter(c) || c == '_')
      {
         final int begin = _pos;
         while (_pos < _input.length()
               && (Character.isLetterOrDigit(_input.charAt(_pos)) || _input.charAt(_pos) == '_'))
         {
            _pos++;
         }
         final String word = _input.substring(begin, _pos);
         // The bare word null becomes a NULL token without text; every other word keeps its
         // spelling.
         return "null".equals(word) ? new Token(Symbol.NULL) : new Token(Symbol.IDENTIFIER, word);
      }
      if (c == '"' || c == '\'')
      {
         return new Token(Symbol.STRING, quoted(c));
      }
      // A sign directly followed by a digit starts a number. So "x-1" scans as IDENTIFIER x, then
      // NUMBER -1, with no MINUS token between them.
      if (Character.isDigit(c) || ((c == '-' || c == '+') && isDigitAt(_pos + 1)))
      {
         return new Token(Symbol.NUMBER, number());
      }
      _pos++;
      switch (c)
      {
      case '(':
         return new Token(Symbol.LPAREN);
      case ')':
         return new Token(Symbol.RPAREN);
      case '{':
         return new Token(Symbol.LBRACE);
      case '}':
         return new Token(Symbol.RBRACE);
      case '-':
         return new Token(Symbol.MINUS);
      case '+':
         return new Token(Symbol.PLUS);
      default:
         throw new IOException("Illegal character '" + c + "' in qualifier " + _input);
      }
   }

   private String quoted(char quote) throws IOException
   {
      final StringBuilder value = new StringBuilder();
      _pos++;
      while (_pos < _input.length())
      {
         char c = _input.charAt(_pos++);
         if (c == quote)
         {
            return value.toString();
         }
         // A backslash takes the next character literally, so a backslash before a quote keeps the
         // quote inside the string, and backslash-n yields n. A backslash as the last character is
         // kept, and the string then fails as unterminated.
         if (c == '\\' && _pos < _input.length())
         {
            c = _input.charAt(_pos++);
         }
         value.append(c);
      }
      throw new IOException("Unterminated string in qualifier " + _input);
   }

   private String number()
   {
      final int begin = _pos;
      _pos++;
      skipDigits();
      // A dot is taken only when a digit follows it. So "1." yields NUMBER 1 and leaves the dot,
      // which the next call rejects as an illegal character.
      if (_pos < _input.length() && _input.charAt(_pos) == '.' && isDigitAt(_pos + 1))
      {
         _pos++;
         skipDigits();
      }
      if (_pos < _input.length() && (_input.charAt(_pos) == 'e' || _input.charAt(_pos) == 'E'))
      {
         int exponent = _pos + 1;
         if (exponent < _input.length() && (_input.charAt(exponent) == '-' || _input.charAt(exponent) == '+'))
         {
            exponent++;
         }
         // The exponent is consumed only when digits follow the optional sign. In "2e" the number
         // is 2, and e then starts an identifier.
         if (isDigitAt(exponent))
         {
            _pos = exponent;
            skipDigits();
         }
      }
      return _input.substring(begin, _pos);
   }

   private void skipDigits()
   {
      while (isDigitAt(_pos))
      {
         _pos++;
      }
   }

   private boolean isDigitAt(int index)
   {
      return index < _input.length() && Character.isDigit(_input.charAt(index));
   }
}
