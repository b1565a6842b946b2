package com.vmware.ovf.ost;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfParserFactory;
import com.vmware.vsphere.vcde.logging.Logger;
import com.vmware.vsphere.vcde.logging.helper.LoggerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

/**
 * OST Element base class that contains useful utilities for sequence
 * checking and syntax checking during OST construction
 */
public abstract class BuilderBase {
   /**
    * none forbids further elements, any accepts unknown elements, req must appear, opt may appear
    * once, multi may repeat, and anyNotRequired ends the search for a match.
    */
   private enum SeqItemType {none, any, req, opt, multi, anyNotRequired };

   private static final Logger logger =
         LoggerHelper.getLogger(BuilderBase.class);

   private final OvfParserContext _ctx;
   private final List<OvfIssue> _errors = new ArrayList<OvfIssue>();
   private final List<OvfIssue> _warnings = new ArrayList<OvfIssue>();

   protected final Ovf OVF;

   protected BuilderBase(OvfParserContext ctx) {
      _ctx = ctx;

      // Establish the current active context to avoid polluting all derived
      // classes with a context parameter.
      OVF = Ovf.getContext();
      if (OVF == null) {
         logger.warn("No context set");
      }
   }

   public OvfParserContext getContext() {
      return _ctx;
   }

   /**
    * True only when a context exists and its forceOvfAttributes property holds TRUE.
    */
   public boolean isForceOvfAttributesEnabled() {
      if (_ctx != null &&
          (Boolean) _ctx.getProperty(OvfParserFactory.FORCE_OVF_ATTRIBUTES)) {
         return true;
      }
      return false;
   }

   public abstract QName getTagName();
   public abstract Location getLocation();

   public boolean hasErrors() { return !_errors.isEmpty(); }
   public boolean hasWarnings() { return !_warnings.isEmpty(); }

   protected void addError(OvfIssue issue) { _errors.add(issue); }

   private void addErrors(Collection<OvfIssue> issues) { _errors.addAll(issues); }

   protected void addWarning(OvfIssue issue) { _warnings.add(issue); }

   private void addWarnings(Collection<OvfIssue> issues) {
      _warnings.addAll(issues);
   }

   /**
    * Read-only views that still reflect issues added later.
    */
   public Collection<OvfIssue> getErrors() {
      return Collections.unmodifiableCollection(_errors);
   }

   public Collection<OvfIssue> getWarnings() {
      return Collections.unmodifiableCollection(_warnings);
   }

   protected void addRequiredAttributeError(String name) {
      OvfIssue issue =
            OvfIssue.createRequiredAttributeIssue(getLocation(), name);
      addError(issue);
   }

   protected void addInvalidAttributeValueError(String name, String value) {
      OvfIssue issue = OvfIssue.createInvalidAttributeValueIssue(
            getLocation(), name, value);
      addError(issue);
   }

   protected void addNegativeAttributeValueError(String name, long value) {
      OvfIssue issue = new OvfIssue(getLocation(),
            OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NEGATIVE, value, name);
      addError(issue);
   }

   protected void addNotPositiveAttributeValueError(String name, long value) {
      OvfIssue issue = new OvfIssue(getLocation(),
            OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NEGATIVE_OR_ZERO,
            value, name);
      addError(issue);
   }

   protected void addNotNumberAttributeValueError(String name, String value) {
      OvfIssue issue = new OvfIssue(getLocation(),
            OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_NUMBER, value, name);
      addError(issue);
   }

   protected void addNotBooleanAttributeValueError(String name, String value) {
      OvfIssue issue = new OvfIssue(getLocation(),
            OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_NOT_BOOLEAN, value, name);
      addError(issue);
   }

   protected void checkRequiredAttribute(String qname, String value) {
      if (value == null) {
         OvfIssue issue = OvfIssue.createRequiredAttributeIssue(getLocation(), qname);
         addError(issue);
      }
   }

   protected void checkRequiredAttributeNonEmpty(String qname, String value) {
      if (value == null) {
         OvfIssue issue = OvfIssue.createRequiredAttributeIssue(getLocation(), qname);
         addError(issue);
      } else if (value.isEmpty()) {
         OvfIssue issue = new OvfIssue(getLocation(),
               OvfError.VALUE_ILLEGAL, OvfMessage.ATTRIBUTE_VALUE_EMPTY, qname);
         addError(issue);
      }
   }

   /**
    * An absent attribute yields the default silently. A present but invalid value records an error
    * and yields false, not the default.
    */
   protected boolean booleanAttrValueWithDefault(Element e, QName name, boolean defValue) {
      String value = e.getAttribute(name);
      if (value == null) {
         return defValue;
      }
      return booleanAttrValue(name, value, e.getLocation());
   }

   protected boolean booleanAttrValue(Element e, QName name) {
      String value = e.getAttribute(name);
      return booleanAttrValue(name, value, e.getLocation());
   }

   protected boolean booleanAttrValue(QName name, String value) {
      return booleanAttrValue(name, value, getLocation());
   }

   /**
    * Only the exact, case-sensitive strings "true", "1", "false" and "0" are accepted. Anything
    * else records an error and returns false; null is reported as a missing attribute.
    */
   protected boolean booleanAttrValue(QName name, String value, Location location) {
      if ("true".equals(value) || "1".equals(value)) {
         return true;
      } else if ("false".equals(value) || "0".equals(value)) {
         return false;
      } else {
         if (value == null) {
            addRequiredAttributeError(name.getLocalPart());
         } else {
            addNotBooleanAttributeValueError(name.getLocalPart(), value);
         }
         return false;
      }
   }

   /**
    * Negative values are reported and clamped, so "-5" gives an error and 0. Unparseable text also
    * gives 0.
    */
   protected int intNonNegAttrValue(QName name, String value) {
      int i = intAttrValue(name, value);
      if (i < 0) {
         addNegativeAttributeValueError(name.getLocalPart(), i);
         i = 0;
      }
      return i;
   }

   /**
    * Null, non-numeric and out-of-range text all throw NumberFormatException here. For example,
    * "3000000000" is reported as not a number and 0 is returned.
    */
   protected int intAttrValue(QName name, String value) {
      try {
         int i = Integer.parseInt(value);
         return i;
      } catch (NumberFormatException e) {
         addNotNumberAttributeValueError(name.getLocalPart(), value);
         return 0;
      }
   }

   /**
    * Errors return 1 rather than 0, so callers always receive a positive value. "0" gives an error
    * and 1.
    */
   protected int intPosAttrValue(QName name, String value) {
      try {
         int i = Integer.parseInt(value);
         if (i <= 0) {
            addNotPositiveAttributeValueError(name.getLocalPart(), i);
            return 1;
         }
         return i;
      } catch (NumberFormatException e) {
         addNotNumberAttributeValueError(name.getLocalPart(), value);
         return 1;
      }
   }

   /**
    * Same rules as the int variant, with the wider long range.
    */
   protected long longNonNegAttrValue(QName name, String value) {
      long l = longAttrValue(name, value);
      if (l < 0) {
         addNegativeAttributeValueError(name.getLocalPart(), l);
         l = 0;
      }
      return l;
   }

   protected long longAttrValue(QName name, String value) {
      try {
         long l = Long.parseLong(value);
         return l;
      } catch (NumberFormatException e) {
         addNotNumberAttributeValueError(name.getLocalPart(), value);
         return 0;
      }
   }

   /**
    * Same rules as intPosAttrValue: "0" or "x" records an error and yields 1.
    */
   protected long longPosAttrValue(QName name, String value) {
      try {
         long l = Long.parseLong(value);
         if (l <= 0) {
            addNotPositiveAttributeValueError(name.getLocalPart(), l);
            return 1;
         }
         return l;
      } catch (NumberFormatException e) {
         addNotNumberAttributeValueError(name.getLocalPart(), value);
         return 1;
      }
   }

   /**
    * True if any whitespace character occurs, so "a b" gives true and "" gives false.
    */
   protected boolean containsWhitespace(String s) {
      return !s.matches("^\\S*$");
   }

   /**
    * Warnings are copied in finally so they survive both success and failure. A failed build
    * returns null, which callers must check.
    */
   @SuppressWarnings("unchecked")
   protected <T extends Element> T createElement(Element e, Element.Builder b) {
      try {
         return (T) b.build(e);
      } catch (OvfException ex) {
         addErrors(ex.getIssues());
         return null;
      } finally {
         addWarnings(b.getWarnings());
      }
   }

   protected MsgElement createMsgElement(QName name, String value) {
      MsgElement.Builder b = new MsgElement.Builder(getContext());
      try {
         return b.build(name, value);
      } catch (OvfException ex) {
         addErrors(ex.getIssues());
         return null;
      } finally {
         addWarnings(b.getWarnings());
      }
   }

   protected Element createValueElement(QName name, String value) {
      Element.Builder b = new Element.ValueBuilder(getContext());
      try {
         return b.build(name, value);
      } catch (OvfException ex) {
         addErrors(ex.getIssues());
         return null;
      } finally {
         addWarnings(b.getWarnings());
      }
   }

   /**
    * Holds one tag or two alternative tags. The any, none and anyNotRequired kinds carry no tag.
    */
   private static class SeqItem {
      private final QName _tag1;
      private final QName _tag2;
      SeqItemType _type;

      public SeqItem(SeqItemType type) {
         this(null, null, type);
      }

      public SeqItem(QName tag, SeqItemType type) {
         this(tag, null, type);
      }

      public SeqItem(QName tag1, QName tag2, SeqItemType type) {
         _tag1 = tag1;
         _tag2 = tag2;
         _type = type;
      }

      /** Tell if a given item is a match */
      boolean match(Element e) {
         // Only tagged kinds can match. Tag-less items are handled by the scan in checkSchema.
         if (_type == SeqItemType.req || _type == SeqItemType.opt || _type == SeqItemType.multi) {
            if ((_tag1 != null && _tag1.equals(e.getQName())) ||
                (_tag2 != null && _tag2.equals(e.getQName()))) {
               return true;
            }
         }
         return false;
      }

      /** Is this tag explicitly forbid */
      boolean isNone() {
         if (_type == SeqItemType.none) {
            return true;
         } else {
            return false;
         }
      }

      boolean isReq() {
         if (_type == SeqItemType.req) {
            return true;
         } else {
            return false;
         }
      }

      boolean isMulti() {
         if (_type == SeqItemType.multi) {
            return true;
         } else {
            return false;
         }
      }

      boolean isAny() {
         if (_type == SeqItemType.any) {
            return true;
         } else {
            return false;
         }
      }

      boolean isAnyNotRequired() {
         if (_type == SeqItemType.anyNotRequired) {
            return true;
         } else {
            return false;
         }
      }

      /**
       * Called here only for req items, which always carry a tag.
       */
      public String getTags() {
         if (_tag2 != null) {
            return new StringBuilder("(").append(_tag1.getLocalPart())
                               .append("|").append(_tag2.getLocalPart())
                               .append(")").toString();
         }
         return _tag1.getLocalPart();
      }

      @Override
      public String toString() {
         return _tag1+" ("+_type+")";
      }
   }

   /**
    * Sequence items are kept in the order the seq* calls added them. _position is the index of the
    * next item to try, and tags in _anywheres are accepted at any point without moving it.
    */
   private final ArrayList<SeqItem> _sequence = new ArrayList<SeqItem>();
   private final HashSet<QName> _anywheres = new HashSet<QName>();
   private int _position=0;

   /**
    * Add a required element in the schema sequence.
    * @param tag must be an Ovf tag
    */
   protected void seqReq(QName tag) {
      _sequence.add(new SeqItem(tag, SeqItemType.req));
   }

   /**
    * Add a required element in the schema sequence.
    * @param tag1 must be an Ovf tag
    * @param tag2 must be an Ovf tag
    */
   protected void seqReq(QName tag1, QName tag2) {
      _sequence.add(new SeqItem(tag1, tag2, SeqItemType.req));
   }

   /**
    * Add one or more required element of a type in the schema sequence.
    * @param tag must be an Ovf tag
    */
   protected void seqReqMany(QName tag) {
      // The first occurrence consumes the req item. Later occurrences stay on the multi item.
      _sequence.add(new SeqItem(tag, SeqItemType.req));
      _sequence.add(new SeqItem(tag, SeqItemType.multi));
   }

   /**
    * Add an optional element in the schema sequence.
    * @param tag must be an Ovf tag
    */
   protected void seqOpt(QName tag) {
      _sequence.add(new SeqItem(tag, SeqItemType.opt));
   }

   /**
    * Add zero or more optional element of a type in the schema sequence.
    * @param tag must be an Ovf tag
    */
   protected void seqOptMany(QName tag) {
      _sequence.add(new SeqItem(tag, SeqItemType.multi));
   }

   /**
    * Add zero or more optional element of a type in the schema sequence.
    * @param tag1 must be an Ovf tag
    * @param tag2 must be an Ovf tag
    */
   protected void seqOptMany(QName tag1, QName tag2) {
      _sequence.add(new SeqItem(tag1, tag2, SeqItemType.multi));
   }

   /**
    * Add any element in the schema sequence.
    */
   protected void seqAny() {
      _sequence.add(new SeqItem(SeqItemType.any));
   }

   /**
    * Add any element (up to a required item or end of the sequence)
    * in the schema sequence.
    */
   protected void seqAnyNotRequired() {
      _sequence.add(new SeqItem(SeqItemType.anyNotRequired));
   }

   /**
    * Stop any additional element in the schema sequence.
    */
   protected void seqNone() {
      _sequence.add(new SeqItem(SeqItemType.none));
   }

   protected void seqAnywhere(QName tag) {
      _anywheres.add(tag);
   }

   protected void checkSchemaStart() {
   }

   /** Check schema against one element
    * @return true if the schema is valid so far
    */
   protected boolean checkSchema(Element e) {
      QName tag = e.getQName();
      // With no declared sequence, every element is accepted.
      if (_sequence.size() == 0) {
         return true;
      }
      // Anywhere tags are accepted without advancing _position.
      if (_anywheres.contains(tag)) {
         return true;
      }

      // Try to match a sequence element
      int anyPosition = -1;
      for (int pos=_position; pos<_sequence.size(); pos++) {
         SeqItem si = _sequence.get(pos);
         // The scan starts at _position and walks forward. opt and multi items that do not match
         // are skipped, while a req or none item stops the scan.
         if (si.match(e)) {
            // Don't increment the position if multiple elements of the same type are allowed.
            _position = si.isMulti() ? pos : pos+1;
            return true;
         } else if (si.isAny()) {
            // The most recent any item is where the scan resumes after accepting an element it
            // could not place.
            anyPosition = pos; // Keep trace of the any position
         } else if (si.isReq()) {
            // A required element was missing
            if (anyPosition >= 0) {
               // If an 'any' element was found, it is OK
               _position = anyPosition;
               return true;
            } else {
               // A missing required item is reported at the current element, naming the expected
               // tags, and _position is left unchanged.
               OvfIssue issue = OvfIssue.createRequiredElementIssue(e.getLocation(), si.getTags());
               addError(issue);
               return false;
            }
         } else if (si.isNone()) {
            // Additional elements were not allowed and none was found
            if (anyPosition >= 0) {
               // If an 'any' element was found, it is OK
               _position = anyPosition;
               return true;
            } else {
               OvfIssue issue = OvfIssue.createNotAllowedElementIssue(e.getLocation(), e.getQName());
               addError(issue);
               return false;
            }
         } else if (si.isAnyNotRequired()) {
            // This element was found while looking for something else,
            // return it.
            break;
         }
         // else the element does not match this sequence item.
      }

      // The element is not part of the sequence so it can not match unless a previous element of type 'any' was encountered
      if (anyPosition >= 0) {
         _position = anyPosition;
         return true;
      }
      // Once an element cannot be placed, _position moves past the end. Later elements then skip
      // the scan, and checkSchemaEnd reports no missing items.
      _position = _sequence.size();
      // The element's own required flag decides whether an unplaceable element is an error.
      if (e.isRequired()) {
         OvfIssue issue = OvfIssue.createNotAllowedElementIssue(e.getLocation(), e.getQName());
         addError(issue);
         return false;
      }
      // The element is optional so it's not considered as incorrect.
      return true;
   }

   /**
    * Every req item from _position onward is reported. For a sequence [req A, opt B, req C] where
    * only A was seen, C is reported.
    */
   protected void checkSchemaEnd() {
      // Check if there are missing required items
      for (int p=_position; p<_sequence.size(); p++) {
         SeqItem si = _sequence.get(p);
         if (si.isReq()) {
            OvfIssue issue = OvfIssue.createRequiredElementIssue(getLocation(), si.getTags());
            addError(issue);
         }
      }
   }
}
