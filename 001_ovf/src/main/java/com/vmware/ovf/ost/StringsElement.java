/*
 * Models an OVF Strings element: a language tag, an optional file reference and a list of Msg
 * entries, each mapping a msgid to translated text. The nested Msg class and its builder parse
 * single entries, and the outer Builder collects them along with the xml:lang and fileRef
 * attributes; the external builder variant reports fileRef as an error. Once the element is built,
 * matchLocale decides whether it fits a locale and addAllMsgs copies its entries into a lookup
 * map.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.Constants;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfError;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfMessage;
import com.vmware.ovf.OvfParserContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * @hide
 *
 */
public class StringsElement extends Element
      implements Strings {

   private static final long serialVersionUID = 1L;

   /**
    * One translation entry: its text is the tag value and its key is the msgid attribute.
    */
   public static class Msg extends Element {
      private static final long serialVersionUID = 1L;
      private final String _msgId;

      protected Msg(Builder builder) throws OvfException {
         super(builder);
         _msgId = builder._msgId;
      }

      public String getMsgId() {
         return _msgId;
      }

      public void dump(StringBuilder sb, String indent) {
         sb.append(indent).append("Msg msgid=")
            .append(getMsgId())
            .append(" value=")
            .append(getTagValue())
            .append("\n");
      }

      @Override
      protected Element anonymize(Element.Builder builder) throws OvfException
      {
         // Writes the msgid and text back explicitly before the base class finishes the copy.
         builder.attribute(Ovf.getContext().msgidAttr(), _msgId);
         builder.tagValue(getTagValue());
         return super.anonymize(builder);
      }

      public static Builder builder() {
         return new Builder(null);
      }

      public static class Builder extends Element.Builder {

         private String _msgId;

         public Builder(OvfParserContext ctx) {
            super(ctx);
         }

         @Override
         protected void seqSchema() {
            seqNone();
         }

         @Override
         protected boolean allowTagValue() {
            return true;
         }

         public Builder msgId(String m) {
            _msgId = m;
            return this;
         }

         @Override
         public Builder attribute(QName key, String value) {
            if (OVF.msgidAttr().equals(key)) {
               msgId(value);
            } else {
               super.attribute(key, value);
            }
            return this;
         }

         @Override
         public Msg build() throws OvfException {
            tagName(OVF.msg());
            // A missing msgid is recorded as an error, but the entry is still built with a null
            // id.
            if (_msgId == null) {
               addError(OvfIssue.createRequiredAttributeIssue(
                  getLocation(), "msgid"));
            }
            return new Msg(this);
         }

         @Override
         public Msg build(Element element) throws OvfException
         {
            // Rejects an element whose name is not Msg before the generic copy.
            checkBuildElement(element, OVF.msg());
            return (Msg) super.build(element);
         }
      }
   }

   private String _xmllang = "";
   private String _fileRef = "";
   private final List<Msg> _msgs;

   protected StringsElement(Builder builder) throws OvfException {
      super(builder);
      _xmllang = builder._xmllang;
      _fileRef = builder._fileRef;
      // Takes the builder's own list rather than a copy, so the element and its builder share it.
      _msgs = builder._msgs;
   }

   public List<Msg> getMsgs() {
      return _msgs;
   }

   /* (non-Javadoc)
    * @see com.vmware.ovf.ost.Strings#getXmlLang()
    */
   @Override
   public String getXmlLang() {
      return _xmllang;
   }

   /* (non-Javadoc)
    * @see com.vmware.ovf.ost.Strings#getFileRef()
    */
   @Override
   public String getFileRef() {
      return _fileRef;
   }

   /* (non-Javadoc)
    * @see com.vmware.ovf.ost.Strings#matchLocale(java.lang.String)
    */
   @Override
   public boolean matchLocale(String actualLocale) {
      // Both sides are lower-cased and have '-' turned into '_', then prefix-matched: "en-US"
      // against xml:lang "en" gives "en_us".startsWith("en"), which is true. An empty xml:lang
      // matches every locale, and "en" also matches "eng".
      actualLocale = actualLocale.toLowerCase(Locale.ENGLISH).replace('-', '_');
      String thisLang = _xmllang.toLowerCase(Locale.ENGLISH).replace('-', '_');
      return actualLocale.startsWith(thisLang);
   }

   /* (non-Javadoc)
    * @see com.vmware.ovf.ost.Strings#addAllMsgs(java.util.Map)
    */
   @Override
   public void addAllMsgs(Map<String, String> msgMap) {
      // Entries are written in list order, so a msgid that repeats here, or is already in the map,
      // ends up with the last value written.
      for (Msg msg : _msgs) {
         msgMap.put(msg.getMsgId(), msg.getTagValue());
      }
   }

   public void dump(StringBuilder sb, String indent) {
      sb.append("Strings: xmllang=")
         .append(getXmlLang())
         .append(" fileRef=")
         .append(getFileRef());

      // The header gets no indent; the msgs label follows, and each entry is then printed two
      // spaces deeper than the given indent.
      if (getMsgs().isEmpty()) {
         sb.append(indent).append(" msgs=<none>\n");
      } else {
         sb.append(indent).append(" msgs=\n");
      }
      indent += "  ";
      for (Msg msg: getMsgs()) {
         msg.dump(sb, indent);
      }
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException
   {
      // Attributes are written only when non-empty, so the "" defaults are absent from the copy.
      if(!((_xmllang == null) || (_xmllang.isEmpty()))) {
         builder.attribute(Constants.XML_LANG_ATTR, _xmllang);
      }
      if(!((_fileRef == null) || (_fileRef.isEmpty()))) {
         Ovf OVF = Ovf.getContext();
         builder.attribute(OVF.fileRefAttr(), _fileRef);
      }
      for(Msg msg : _msgs)
      {
         // Each entry is anonymized on its own and added as a child.
         builder.child(msg.anonymize());
      }
      return super.anonymize(builder);
   }

   public static class Builder extends Element.Builder {

      private String _xmllang = "";
      private String _fileRef = "";
      private final List<Msg> _msgs = new ArrayList<Msg>();
      /**
       * Fixed at construction and true only for externalBuilder; in that case any fileRef is an
       * error.
       */
      private final boolean _isExternal;

      public Builder(OvfParserContext ctx, boolean isExternal) {
         super(ctx);
         _isExternal = isExternal;
      }

      @Override
      protected void seqSchema() {
         // Declares the expected child sequence for schema checks: Msg entries and nothing else.
         seqOptMany(OVF.msg());
         seqNone();
      }

      public Builder xmllang(String xmllang) {
         _xmllang = xmllang;
         return this;
      }

      public Builder fileref(String fileRef) {
         // A null fileRef leaves the "" default in place; for an external builder the error is
         // added even then, and a non-null value is still stored.
         if (fileRef != null) {
            _fileRef = fileRef;
         }
         if (_isExternal)
         {
            OvfIssue issue = new OvfIssue(getLocation(),
                  OvfError.ATTRIBUTE_ILLEGAL,
                  OvfMessage.ATTRIBUTE_NOT_ALLOWED, "fileRef");
            addError(issue);
         }
         return this;
      }

      public Builder msg(Msg msg) {
         _msgs.add(msg);
         return this;
      }

      @Override
      public Builder attribute(QName key, String value) {
         // Only xml:lang and fileRef are recorded; other attributes are not forwarded to the base
         // builder.
         if (Constants.XML_LANG_ATTR.equals(key)) {
            xmllang(value);
         } else if (OVF.fileRefAttr().equals(key)) {
            fileref(value);
         }
         return this;
      }

      @Override
      public Builder child(Element child) {
         // Msg children are parsed with a context-free Msg builder, and null results are dropped;
         // other children go to the base builder.
         if (OVF.msg().equals(child.getQName())) {
            Msg msg = createElement(child, Msg.builder());
            if (msg != null) {
               msg(msg);
            }
         } else {
            super.child(child);
         }
         return this;
      }

      @Override
      public StringsElement build() throws OvfException {
         // Nothing to add
         tagName(OVF.strings());
         return new StringsElement(this);
      }

      @Override
      public StringsElement build(Element element) throws OvfException
      {
         checkBuildElement(element, OVF.strings());
         return (StringsElement) super.build(element);
      }
   }

   public static Builder internalBuilder() {
      // Internal Strings may carry fileRef; the external variant differs only in reporting it as
      // an error.
      return new Builder(null, false);
   }

   public static Builder externalBuilder() {
      return new Builder(null, true);
   }

}
