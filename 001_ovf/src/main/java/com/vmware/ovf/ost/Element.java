package com.vmware.ovf.ost;

import com.vmware.ovf.Constants;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

/**
 * A generic XML element: name, "any" attributes, text value, children, required flag and source
 * location. Typed subclasses extend it and add their own fields.
 */
public class Element implements Serializable {

   private static final long serialVersionUID = 1L;

   public static class Builder extends BuilderBase {

      private QName _name;

      public Builder(OvfParserContext ctx) {
         super(ctx);
      }

      /**
       * Holds attributes not consumed by a typed setter. ovf:required never lands here (see
       * attribute()).
       */
      private final Map<QName, String> _anyAttributes = new HashMap<QName, String>();
      private String _value = "";
      private final List<Element> _anyChildren = new ArrayList<Element>();
      private boolean _required = true;
      private Location _location;

      /**
       * Cleared by the first child that fails checkSchema(). After that, later children are added
       * without schema checks and checkSchemaEnd() is skipped.
       */
      protected boolean _checkSchema = true;

      /**
       *
       * @return true if tagValue is allowed
       */
      protected boolean allowTagValue() {
         return false;
      }

      protected void seqSchema() {
      }

      @Override
      public QName getTagName() {
         return _name;
      }

      public String getTagValue() {
         return _value;
      }

      @Override
      public Location getLocation() {
         return _location;
      }

      public Builder tagName(QName name) {
         _name = name;
         return this;
      }

      public Builder attribute(QName name, String value) {

         // ovf:required is turned into the required flag, so it never appears in
         // getAnyAttributes().
         if (OVF.requiredAttr().equals(name)) {
            required(booleanAttrValue(name, value));
         }
         else {
            _anyAttributes.put(name, value);
         }

         return this;
      }

      public Builder tagValue(String value) {

         // Null becomes "", so the nil check in the constructor and the isEmpty() test in
         // build(Element) never see null.
         if (value == null) {
            value = "";
         }
         _value = value;

         return this;
      }

      public Builder child(Element child) {

         if (child != null) {
            _anyChildren.add(child);
         }

         return this;
      }

      protected void localize(OvfParserContext ctx) {
         return;
      }

      public Builder required(boolean required) {
         _required = required;
         return this;
      }

      public Builder location(Location location) {
         _location = location;
         return this;
      }

      public Element build(QName name, String value) throws OvfException {
         // special build when we know we need tagName and tagValue
         tagName(name);
         tagValue(value);
         return new Element(this);
      }

      /**
       * build this element from builder
       *
       * @return built element
       * @throws OvfException
       */
      public Element build() throws OvfException {

         return new Element(this);
      }

      /**
       * Rebuilds a typed element from a generic one. seqSchema() runs before the children are
       * checked, and the attributes are applied after the children. Problems are collected as
       * errors and thrown together when build() reaches the constructor.
       */
      public Element build(Element element) throws OvfException {

         required(element.isRequired());
         location(element.getLocation());

         tagName(element.getQName());

         // A non-empty text value is an error unless the subclass allows one, as ValueBuilder
         // does.
         if (!element.getTagValue().isEmpty()) {

            // check for unexpected value
            if (!allowTagValue()) {

               OvfIssue issue = new OvfIssue(getLocation(), OvfError.PARSE_ERROR,
                     OvfMessage.ELEMENT_VALUE_NOT_ALLOWED, _name.getLocalPart());
               addError(issue);
            }
            else {
               tagValue(element.getTagValue());
            }
         }

         seqSchema(); // subclasses may reset checkSchema to true

         for (Element child : element.getAnyChildren()) {

            // Only the first schema failure is detected. Later children are still added.
            if (_checkSchema) {
               _checkSchema = checkSchema(child);
            }
            child(child);
         }

         if (_checkSchema) {
            checkSchemaEnd();
         }

         for (Map.Entry<QName, String> entry : element.getAnyAttributes().entrySet()) {
            attribute(entry.getKey(), entry.getValue());
         }

         OvfParserContext ctx = getContext();
         // Builders from builder() or valueBuilder() have a null context, so they never localize.
         if (ctx != null && ctx.getMsgBundle() != null) {
            localize(ctx);
         }

         return build();
      }

      /**
       * Unlike the other checks, a name mismatch throws at once instead of being collected.
       */
      protected void checkBuildElement(Element element, QName qName) throws OvfException {

         if (!qName.equals(element.getQName())) {
            throw new OvfException(element.getLocation(), OvfError.INTERNAL_ERROR,
                  OvfMessage.ILLEGAL_ELEMENT_BUILD_ARG, qName, element.getQName().getLocalPart());
         }
      }
   }

   /**
    * Builder that accepts a text value and uses seqNone() as its schema sequence.
    */
   public static class ValueBuilder extends Builder {

      public ValueBuilder(OvfParserContext ctx) {
         super(ctx);
      }

      @Override
      protected boolean allowTagValue() {
         return true;
      }

      @Override
      protected void seqSchema() {
         super.seqNone();
      }
   }

   private final QName _name;
   private final Map<QName, String> _anyAttributes;
   private final String _value;
   private final List<Element> _anyChildren;
   private final boolean _required;
   private final Location _location;

   /**
    * All errors collected by the builder, including those added by build methods, are thrown here
    * as one OvfException.
    */
   protected Element(Builder builder) throws OvfException {

      if (builder._name == null) {
         OvfIssue issue = new OvfIssue(builder.getLocation(),
               OvfError.ELEMENT_ILLEGAL, OvfMessage.QNAME_REQUIRED);
         builder.addError(issue);
      }

      // Catch illegal combination of xsi:nil = true & value.
      String nil = builder._anyAttributes.get(Constants.XSI_NIL_ATTR);
      // An xsi:nil of exactly "true" with an empty value is allowed. For example, nil="true" with
      // value "5" is rejected. Other spellings such as "1" are not checked.
      if ("true".equals(nil) && !("".equals(builder._value))) {

         String localName = builder._name == null ? "" : builder._name.getLocalPart();
         OvfIssue issue = new OvfIssue(builder.getLocation(), OvfError.VALUE_ILLEGAL,
               OvfMessage.ELEMENT_VALUE_NOT_ALLOWED_NIL, localName);
         builder.addError(issue);
      }

      if (builder.hasErrors()) {
         throw new OvfException(builder.getErrors());
      }

      _name = builder._name;
      // Attributes and children are copied, so later builder calls do not change this element. The
      // children list itself stays modifiable through getAnyChildren().
      _anyAttributes = Collections.unmodifiableMap(new HashMap<QName, String>(builder._anyAttributes));
      _value = builder._value;
      _anyChildren = new ArrayList<Element>(builder._anyChildren);
      _required = builder._required;
      _location = builder._location;
   }

   /**
    *
    * @return name of this element
    */
   public QName getQName() {
      return _name;
   }

   /**
    * returns all "any" attributes of this element.
    *
    * @return all attributes.
    */
   public Map<QName, String> getAnyAttributes() {
      return _anyAttributes;
   }

   /**
    * get an attribute by name.
    *
    * @param qName qualified name of attribute to get.
    * @return value of attribute or null if not set on this node.
    */
   public String getAttribute(QName qName) {
      return getAttribute(qName, null);
   }

   /**
    * get an attribute by name.
    *
    * @param qName qualified name of attribute to get.
    * @param defaultValue to use if qName not defined on this node.
    * @return value of attribute or defaultValue if not set on this node.
    */
   public String getAttribute(QName qName, String defaultValue) {

      String value = _anyAttributes.get(qName);
      if (value == null) {
         return defaultValue;
      }

      return value;
   }

   /**
    * unconstrained tag value.
    *
    * @return tag value of this element. Typically "".
    */
   public String getTagValue() {
      return _value;
   }

   /**
    * unconstrained child nodes.
    *
    * @return collection of child nodes of this element.
    */
   public List<Element> getAnyChildren() {
      return _anyChildren;
   }

   /**
    *
    * @return true if this element is required.
    */
   public boolean isRequired() {
      return _required;
   }

   /**
    * Recursive: true if a descendant at any depth is required.
    */
   public boolean hasRequiredChildren() {
      for (Element child : _anyChildren) {

         if (child.isRequired()) {
            return true;
         }

         if (child.hasRequiredChildren()) {
            return true;
         }
      }

      return false;
   }

   /**
    * xsi:nil="true" attribute set?
    *
    * NOTE: Check this before getting element value. The value of "nil" elements is undefined.
    *
    * @return true if xsi:nil="true" attribute set
    */
   public boolean isNil() {

      String nil = _anyAttributes.get(Constants.XSI_NIL_ATTR);
      // Only the exact string "true" counts as nil.
      return nil != null && "true".equals(nil);
   }

   /**
    * get location where this element is defined.
    *
    * @return location where element is defined or null if unknown.
    */
   public Location getLocation() {
      return _location;
   }

   /**
    * Non-destructive operation. Returns a new element rebuilt from this element's name, value,
    * attributes and children.
    *
    * @return rebuilt element
    * @throws OvfException
    */
   public Element anonymize() throws OvfException {

      Builder builder = builder();
      return anonymize(builder);
   }

   /**
    * create a new builder.
    *
    * @return builder
    */
   public static Builder builder() {
      return new Builder(null);
   }

   /**
    * Subclasses first add their typed fields to b as attributes and children, then call this.
    * Children are passed on as the same objects, not copies.
    */
   protected Element anonymize(Builder builder) throws OvfException {

      builder.required(_required);
      builder.tagName(_name);

      builder.tagValue(_value);

      builder.location(_location);

      for (Map.Entry<QName, String> entry : _anyAttributes.entrySet()) {
         builder.attribute(entry.getKey(), entry.getValue());
      }

      for (Element child : _anyChildren) {
         builder.child(child);
      }

      return builder.build();
   }

   @Override
   public String toString() {

      return _name + " = " + _value;
   }

   public static Builder valueBuilder() {
      return new ValueBuilder(null);
   }
}
