/*
 * Turns a qualifier string into QualifierInstance objects using a state machine fed by tokens from
 * QualifierScanner. Each entry is a registered keyword, optionally followed by one parenthesised
 * value or a braced list of values of one kind. Entries are separated by delimiter tokens. Each
 * entry is appended to the caller's list as soon as it closes, so a parse that fails later can
 * leave earlier entries in the list. Any exception is rethrown as an internal-error OvfException,
 * while a syntax error returns false.
 */
package com.vmware.ovf.handler.properties;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

class QualifierParser
{

   /**
    * Parses the passed qualifier.    If the method returns false
    * the qualifier has not been parsed successfully.
    * If the passed qualifier was successfully parsed it will be
    * added to the passed list of QualifierInstance object.
    * If the function returns true then this list is always
    * valid, even if this list is empty.
    * 
    * @param vmwQualifier
    * 
    * @return true if qualifier successfully parsed
    * 
    * @throws OvfException
    */
   public boolean parse(
      String                       vmwQualifier,
      List<QualifierInstance> qualifiers)
         throws OvfException
   {
      try {
         // Null or empty input counts as success and adds nothing to the list.
         if (vmwQualifier == null || vmwQualifier.isEmpty())
         {
            return true;
         }
         return doParse(vmwQualifier, qualifiers);
      } catch (Exception e)
      {
         // Any Exception, including an IOException from the scanner, is wrapped as INTERNAL_ERROR;
         // a syntax error in the input does not reach here.
         throw new OvfException(
               e,
               OvfError.INTERNAL_ERROR,
               OvfMessage.INTERNAL_ERROR,
               e.getMessage());
      }
   }

   private boolean doParse(
      String                       qualifierString,
      List<QualifierInstance> qualifiers)
         throws IOException
   {
      QualifierScanner scanner;
      Token            token = null;
      // The stored_ values describe the entry being built; opeing_delim records which bracket
      // opened it, so the closer must match, and argument_sym_type fixes the element kind of a
      // braced list.
      Qualifier        stored_qualifier = null;
      String           stored_identifier = null;
      Object           stored_argument = null;
      State            state    = State.INITIAL;
      boolean          no_error = true;
      Symbol           opeing_delim = null;
      Symbol           argument_sym_type = null;

      scanner = new QualifierScanner(new StringReader(qualifierString));
      do {
         // Get next token
         token = scanner.scan();
         // End of input, a null token, is handled as a DELIMITER, so a trailing bare keyword is
         // still emitted; the loop then exits after this pass.
         Symbol token_symbol = Symbol.DELIMITER;
         if (token != null)
         {
            token_symbol = token.getSymbol();
         }
         switch (token_symbol)
         {
         case IDENTIFIER:
            if (state == State.INITIAL || state == State.CLOSED)
            {
               assert(token != null);
               stored_identifier = (String) token.getValue();
               // An unknown keyword fails the parse; the inner break only leaves the switch, and
               // the no_error check below ends the loop.
               stored_qualifier = Qualifier.allQualifiers.get(stored_identifier);
               if (stored_qualifier == null)
               {
                  no_error = false;
                  break;
               }
               stored_argument = null;
               state = State.IDENTIFIER;
            } else {
               no_error = false;
            }
            break;
         case STRING:
         case NUMBER:
         case NULL:
            if (state == State.OPEN)
            {
               // Can either be a string, number, or null. The argument type
               // has to the same for all members of an array.
               if (opeing_delim == Symbol.LBRACE)
               {
                  // The first element creates the list and fixes its kind; a NULL element fails,
                  // and so does mixing kinds, such as a STRING after a NUMBER.
                  if (stored_argument == null)
                  {
                     stored_argument = new ArrayList<Object>();
                     argument_sym_type = token_symbol;
                  }
                  if (token_symbol == Symbol.NULL)
                  {
                     no_error = false;
                  } else if (argument_sym_type != token_symbol)
                  {
                     no_error = false;
                  }
                  if (no_error)
                  {
                     assert(token != null);
                     ((ArrayList<Object>) stored_argument).add(token.getValue());
                  }
               } else {
                  assert(token != null);
                  // Inside parentheses the single value, which may be null, becomes the argument
                  // directly; a second value fails because the state is then ARGUMENT, not OPEN.
                  stored_argument = token.getValue();
               }
               state = State.ARGUMENT;
            } else {
               no_error = false;
            }
            break;
         case LBRACE:
         case LPAREN:
            if (state == State.IDENTIFIER)
            {
               opeing_delim = token_symbol;
               state = State.OPEN;
            } else {
               no_error = false;
            }
            break;
         case RBRACE:
         case RPAREN:
            if (state == State.ARGUMENT)
            {
               // The closer must match the opener. Empty braces fail because an RBRACE straight
               // after OPEN is rejected, but empty parentheses are accepted and yield a null
               // argument.
               if ((opeing_delim == Symbol.LBRACE && token_symbol == Symbol.RBRACE) ||
                   (opeing_delim == Symbol.LPAREN && token_symbol == Symbol.RPAREN))
               {
                  state = State.CLOSED;
               } else {
                  no_error = false;
               }
            } else if (state == State.OPEN &&
                  (opeing_delim == Symbol.LPAREN && token_symbol == Symbol.RPAREN))
            {
               state = State.CLOSED;
            } else {
               no_error = false;
            }
            break;
         case DELIMITER:
            if (state == State.IDENTIFIER)
            {
               // A keyword with no brackets becomes an instance with a null argument; for Ip this
               // is what turns on IpNoArg.
               qualifiers.add(new QualifierInstance(stored_qualifier, null));
               state = State.INITIAL;
            } else if (state == State.CLOSED)
            {
               state = State.INITIAL;
            } else if (state == State.ARGUMENT && opeing_delim == Symbol.LBRACE)
            {
               // Inside braces a delimiter separates list elements and returns the machine to OPEN
               // for the next value.
               state = State.OPEN;
            } else {
               no_error = false;
            }
            break;
         default:
            no_error = false;
         }
         if (!no_error)
         {
            break;
         }
         // The entry is emitted on the closing-bracket token itself, so an IDENTIFIER may follow a
         // CLOSED entry directly, with no delimiter.
         if (state == State.CLOSED)
         {
            qualifiers.add(new QualifierInstance(stored_qualifier, stored_argument));
         }
      } while (token != null);
      // Example: the tokens IDENTIFIER MinLen, LPAREN, NUMBER, RPAREN, then end of input go
      // INITIAL→IDENTIFIER→OPEN→ARGUMENT→CLOSED (the entry is added) and back to INITIAL, so the
      // result is true; input that ends inside brackets leaves OPEN and returns false.
      return no_error && (state == State.INITIAL || state == State.CLOSED);
   }

   static enum State
   { INITIAL, IDENTIFIER, OPEN, ARGUMENT, CLOSED
   }

   /**
    * MINUS and PLUS have no case in doParse, so reaching one falls to default and fails the parse.
    */
   static enum Symbol
   {
      IDENTIFIER, STRING, NUMBER, NULL, DELIMITER,
      LBRACE, RBRACE, LPAREN, RPAREN, MINUS, PLUS
   }

   /**
    * Pairs a symbol with its scanned value; the one-argument constructor leaves the value null.
    */
   public static class Token
   {
      private Symbol _sym;
      private Object  _value;

      public Token(Symbol sym)
      {
         this(sym, null);
      }

      public Token(Symbol sym, Object value)
      {
         _sym = sym;
         _value = value;
      }

      public Symbol getSymbol()
      {
         return _sym;
      }

      public Object getValue()
      {
         return _value;
      }
   }

}
