/*
 * Describes the string type of an OVF property: it checks values against length, empty, IP and
 * choice-list rules, and renders the type in vCenter and OVF qualifier syntax. Length bounds, the
 * choice list, the IP flag and any applied VMware qualifier are fields set outside this class;
 * every method here reads them. validate uses them to reject values. toVcenterType,
 * getOvfQualifierString and getVmwQualifierString turn them into text. fromVcenterStringChoice
 * goes the other way: it parses a vCenter choice string into a new instance whose choice list is
 * filled.
 */
package com.vmware.ovf.handler.properties;

import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

//-----------------------------------------------------------------------
// Implementation of OvfString (single or array).
//-----------------------------------------------------------------------

public class OvfString extends OvfType<String>
{
	private static final long serialVersionUID = 1887325261748605014L;

   /**
    * Qualifiers a string property accepts. The set is unmodifiable and shared by every instance
    * through the constructor, so no instance can change it.
    */
   public static final Set<QualifierType> stringQualifiers;
   static
   {
      EnumSet<QualifierType> s = EnumSet.noneOf(QualifierType.class);
      s.add(QualifierType.MinLength);
      s.add(QualifierType.MaxLength);
      s.add(QualifierType.ValueMap);

      s.add(QualifierType.VimIp);
      
      s.add(QualifierType.Net);
      s.add(QualifierType.Netmask);
      s.add(QualifierType.Gateway);
      s.add(QualifierType.DomainName);
      s.add(QualifierType.HostPrefix);
      s.add(QualifierType.Dns);
      s.add(QualifierType.Subnet);
      s.add(QualifierType.SearchPath);
      s.add(QualifierType.HttpProxy);

      s.add(QualifierType.Ip);
      s.add(QualifierType.IpNoArg);
      s.add(QualifierType.AutoIp);

      stringQualifiers = Collections.unmodifiableSet(s);
   }
   
   public OvfString()
   {
      super();
      _supportedQualifiers = stringQualifiers;
   }
   
   @Override
   public void validate(String value, boolean powerOn_) throws OvfException
   {
		// Checked before the empty-value shortcut, so an inconsistent MinLen/MaxLen pair fails
		// even for an empty value.
		if (_minLen > _maxLen) {
			throw new OvfException(OvfError.VALUE_ILLEGAL, 
								   OvfMessage.QUALIFIER_MINLEN_MAXLEN_INVALID, 
								   _minLen, _maxLen);
		}
		
		// Outside power-on, an empty value passes without the empty, IP, length or choice checks
		// below.
		if (!powerOn_ && value.isEmpty()) {
         return;
      }
		
		// Value is required to be explicitly empty
		if (_requireEmptyValue && !value.isEmpty()) {
			throw new OvfException(OvfError.VALUE_ILLEGAL, 
								   OvfMessage.PROPERTY_VALUE_REQUIRED_EMPTY,
								   value);
		}
		
		// Explicit IP associated qualifiers
		if (_requireIpAddress) {
	        if (!isIpv4(value) && !isIpv6(value)) {
	            throw new OvfException(OvfError.VALUE_ILLEGAL,
	                                   OvfMessage.PROPERTY_VALUE_NOT_IP,
	                                   value);
	        }
		}
		
		try {
			// Length is counted in UTF-8 bytes, not characters: "é" is two bytes, so MaxLen(1)
			// rejects it.
			int utf8Len = value.getBytes("UTF-8").length;
			if ((utf8Len < _minLen) || (utf8Len > _maxLen)) {
				throw new OvfException(OvfError.VALUE_ILLEGAL, 
									   OvfMessage.PROPERTY_VALUE_INVALID_SIZE);
			}
		} catch (UnsupportedEncodingException e) {
			throw new OvfException(e, OvfError.INTERNAL_ERROR, 
								   OvfMessage.INTERNAL_ERROR);
		}
		
		// Membership uses List.contains, so a match must be exact and case-sensitive.
		if (_arrayArgVal != null && !_arrayArgVal.contains(value)) {
         throw new OvfException(OvfError.VALUE_ILLEGAL, 
                                OvfMessage.PROPERTY_VALUE_MAP_NOT_DEFINED,
                                value);
      }
   }

   @Override
   protected void validateArrayArgument(List<String> argument) throws OvfException
   {
      // The list is kept as given and becomes the choice list used by validate and
      // formatStringChoice.
      _arrayArgVal = argument;
   }
   
   /**
    * Parses comma-separated, double-quoted, Java-escaped choices; for example `"a", "b\"c"` yields
    * [a, b"c]. It throws IllegalArgumentException on empty input, a choice not opening with a
    * quote, an unclosed quote or a missing comma. A trailing comma leaves an empty string on the
    * next pass and so fails as "Empty choice string".
    */
   protected static OvfString fromVcenterStringChoice(String choiceString_)
   {
      choiceString_ = choiceString_.trim();
      
      List<String> choices = new ArrayList<String>();
      
      while (true)
      {
         if (choiceString_.isEmpty())
         {
            throw new IllegalArgumentException("Empty choice string");
         }

         // Start of choice string
         if (choiceString_.charAt(0) != '\"')
         {
            throw new IllegalArgumentException("Invalid choice string");
         }
         
         // Find next quotation mark not preceded by a backslash.
         int quoteIndex = indexOfQuote(choiceString_);
         
         if (quoteIndex == -1)
         {
            throw new IllegalArgumentException("Invalid choice string");
         }
         
         String encodedChoice = choiceString_.substring(1,quoteIndex);
         // Undoes escapeString: \" becomes " and \\ becomes \.
         String choice = StringEscapeUtils.unescapeJava(encodedChoice);
         choices.add(choice);
         
         String remaining = choiceString_.substring(quoteIndex+1).trim();
         if (remaining.isEmpty())
         {
            OvfString result = new OvfString();
            result._arrayArgVal = choices;
            return result;
         }
         if (remaining.charAt(0) != ',')
         {
            throw new IllegalArgumentException("Invalid choice string");
         }
         choiceString_ = remaining.substring(1).trim();
      }
   }
   
   private static int indexOfQuote(String string_)
   {
      // Starts at 1 to skip the opening quote at index 0. That quote also ends the backslash count
      // below, so it stays in range.
      int fromIndex = 1;
      int quoteIndex;
      while ((quoteIndex = string_.indexOf('\"',fromIndex)) != -1)
      {
         // A quote preceded by an odd number of backslashes is part of the choice text, not its
         // end. An even number are escaped backslashes, as in "a\\".
         int backslashes = 0;
         while (string_.charAt(quoteIndex-1-backslashes) == '\\')
         {
            backslashes++;
         }
         if (backslashes % 2 == 0)
         {
            return quoteIndex;
         }
         // If the escaped quote was the last character, nothing is left to search, so the result
         // is -1 and the caller reports an unclosed choice.
         fromIndex = quoteIndex + 1; 
         if (fromIndex == string_.length())
         {
            break;
         }
      }
      return -1;
   }

   @Override
   public String toVcenterType()
   {
      // Precedence is choice list, then the IP flag, then an applied VMware qualifier, then plain
      // "string" with its length bounds.
      if (_arrayArgVal != null)
      {
         return formatStringChoice("string[", "]");
      }
      
      if (_requireIpAddress) {
         return "ip";
      }
      
      if (_appliedVmwQualifier != null)
      {
         if (QualifierType.Ip.equals(_appliedVmwQualifier.getQualifierType()))
         {
            assert ( _appliedVmwQualifierArgument != null ) :
                  "Missing applied vmw qualifier argument";
            // An Ip qualifier puts its argument straight after "ip:" without the ${...} wrapper.
            return "ip:" + _appliedVmwQualifierArgument;
         }
         String argument;
         if (ArgumentType.VimIpArg.equals(_appliedVmwQualifier.getArgumentType()))
         {
            // VimIp-style qualifiers take no argument, so the dynamic property ends in ":}" with
            // nothing between.
            argument = "";
         }
         else {
            assert ( _appliedVmwQualifierArgument != null ) :
               "Missing applied vmw qualifier argument";
            argument = _appliedVmwQualifierArgument;
         }
         return toVcenterDynamicProperty( _appliedVmwQualifier.getKeyword(),
               argument);
      }
      return toVcenterType("string");
   }

   /**
    * A bound at its default (0 or MAXVALSIZE) is left out. MinLen 2 alone gives "string(2..)",
    * MaxLen 10 alone gives "string(..10)", and neither gives just "string".
    */
   protected String toVcenterType(String baseType)
   {
      boolean hasMin = _minLen !=  0;
      boolean hasMax = _maxLen != MAXVALSIZE;
      
      StringBuffer result = new StringBuffer(baseType);

      if (!hasMin && !hasMax) { return result.toString(); }
      
      result.append("(");
      if (hasMin) { result.append(_minLen); }
      result.append("..");
      if (hasMax) { result.append(_maxLen); }
      return result.append(")").toString();
   }

   /**
    * For example, keyword "Dns" with argument "x" becomes "${dns:x}".
    */
   private String toVcenterDynamicProperty( String qualifierKeyword, String argument)
   {
      StringBuffer result = new StringBuffer("${");
      // Leading char of the keyword is lower case in vCenter.
      result.append( Character.toLowerCase( qualifierKeyword.charAt( 0)) );
      result.append( qualifierKeyword.substring( 1));
      result.append( ":").append( argument);
      return result.append("}").toString();
   }

   
   @Override
   public String getOvfQualifierString()
   {
      // For choices a and b with MinLen 1 the result is `ValueMap{"a", "b"} MinLen(1)`. It is null
      // when no qualifier applies.
      List<String> qualifiers = new ArrayList<String>();

      // String choice is represented as value map qualifier.
      if (_arrayArgVal != null) {
         String valueMap = formatStringChoice("ValueMap{", "}");
         qualifiers.add(valueMap);
      }
      
      if (_minLen != 0) qualifiers.add("MinLen(" + _minLen + ")");
      if (_maxLen != MAXVALSIZE) qualifiers.add("MaxLen(" + _maxLen + ")");
      
      if (qualifiers.isEmpty()) { return null; }
      return StringUtils.join(qualifiers, ' ');
   }

   @Override
   public String getVmwQualifierString()
   {
      // Checked in the same order as toVcenterType, so a property with the IP flag reports Ip even
      // if a VMware qualifier is also applied.
      if (_requireIpAddress) {
         return "Ip";
      }
      if (_appliedVmwQualifier != null)
      {
         if ( ArgumentType.VimIpArg.equals( _appliedVmwQualifier.getArgumentType()))
         {
            return "VimIp";
         }
         assert ( _appliedVmwQualifierArgument != null) :
            "Missing applied vmw qualifier argument";
         // For example, keyword "Dns" with argument "x" becomes "Dns('x')".
         return _appliedVmwQualifier.getKeyword() + "('"
            + _appliedVmwQualifierArgument + "')";
      }
      return null;
   }

   @Override
   public String toOvfString()
   {
      return "string";
   }
   
   /**
    * Each choice is escaped and quoted, and choices are joined by ", ". With the "string[" prefix
    * this gives the list syntax that fromVcenterStringChoice reads.
    */
   private String formatStringChoice(String prefix, String suffix)
   {
      assert ( _arrayArgVal != null ) :
            "Null value map for string choice";
      StringBuffer result = new StringBuffer(prefix);
      boolean isFirst = true;
      for (String choice : _arrayArgVal)
      {
         if (isFirst) { isFirst = false; } else { result.append(", "); }
         result.append("\"");
         result.append(escapeString(choice));
         result.append("\"");
      }
      return result.append(suffix).toString();
   }
   
   private String escapeString(String choice_)
   {
      if (StringUtils.isEmpty(choice_)) { return choice_; }
      
      // Backslashes are doubled before quotes are escaped. In the other order, the backslash added
      // before each quote would itself be doubled. Example: a"b\ becomes a\"b\\.
      String output = choice_.replaceAll("\\\\", "\\\\\\\\");
      output = output.replaceAll("\"", "\\\\\"");
 	   
      return output;
   }
   
}
