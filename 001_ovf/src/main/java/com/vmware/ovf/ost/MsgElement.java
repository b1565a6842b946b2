/*
 * Models an OVF Msg element: a tag value that serves as default text, plus an optional msgid used
 * to look up a translated string in a MsgBundle. The Builder collects the msgid and tag value,
 * sending the msgid attribute to its own setter, and the constructor copies both. getMessage and
 * localize both resolve text through the bundle, while anonymize writes the msgid back out only
 * when it is non-empty.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.MsgBundle;
import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;

import javax.xml.namespace.QName;

/**
 * Represents the &lt;Msg&gt; element.
 */
public class MsgElement extends Element implements Msg {
   private static final long serialVersionUID = 1L;

   /**
    * Fully qualified name for the msgid attribute.
    */
   public static final QName ATTR_MSGID_QNAME =
      new QName(Ovf.Ovf1.NAMESPACE_URI, "msgid");

   /**
    * Never null: the builder starts it as "" and refuses null, so an empty string means there is
    * no msgid.
    */
   private final String _msgid;

   protected MsgElement(Builder builder) throws OvfException {
      super(builder);
      _msgid = builder._msgid;
   }

   /**
    * Returns the value of the {@code msgid} attribute.
    */
   @Override
   public String getMsgid() {
      return _msgid;
   }

   /**
    * Returns the content of this tag.
    */
   @Override
   public String getText() {
      return getTagValue();
   }

   /**
    * Returns the localized content of this tag.
    */
   @Override
   public String getMessage(MsgBundle msgb) {
      // Without a bundle the untranslated tag value is returned, the same as getText.
      if (msgb != null) {
         return msgb.getLocalizedMsg(_msgid, getTagValue());
      } else {
         return getTagValue();
      }
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      // An empty msgid is left out, so a message cleared by localize is rewritten without one.
      if(!(_msgid.isEmpty())) {
         Ovf OVF = Ovf.getContext();
         builder.attribute(OVF.msgidAttr(), _msgid);
      }
      return super.anonymize(builder);
   }

   /**
    * Returns the typed builder with a null parser context.
    */
   public static MsgElement.Builder builder() {
      return new MsgElement.Builder(null);
   }

   /**
    * Builder for {@link MsgElement}
    */
   public static class Builder extends Element.Builder {

      /**
       * Starts empty so a Msg without a msgid attribute still builds.
       */
      private String _msgid = "";

      public Builder(OvfParserContext ctx)
      {
         super(ctx);
      }

      @Override
      protected boolean allowTagValue()
      {
         return true;
      }

      @Override
      protected void seqSchema()
      {
         seqNone();
      }

      public Builder msgid(String id)
      {
         // A null id is reported as an invalid attribute, and the current value is kept.
         if (id == null)
         {
            addError(OvfIssue.createInvalidAttributeValueIssue(getLocation(),
               "msgid", "null"));
         }
         else
         {
            _msgid = id;
         }
         return this;
      }

      @Override
      public Builder attribute(QName key, String value)
      {
         if (OVF.msgidAttr().equals(key))
         {
            msgid(value);
         }
         else
         {
            super.attribute(key, value);
         }
         return this;
      }

      @Override
      public void localize(OvfParserContext ctx)
      {
         // Replaces the tag value with the bundle's translation and then clears the msgid, so the
         // element reads as plain localized text afterwards; for msgid "x" and value "Hi", the
         // result holds the translated value and msgid "".
         tagValue(ctx.getMsgBundle().getLocalizedMsg(_msgid, getTagValue()));
         _msgid = "";
      }

      @Override
      public MsgElement build(QName name, String value) throws OvfException
      {
         tagName(name);
         tagValue(value);
         return new MsgElement(this);
      }

      @Override
      public MsgElement build(Element element) throws OvfException
      {
         return (MsgElement) super.build(element);
      }

      @Override
      public MsgElement build() throws OvfException
      {
         return new MsgElement(this);
      }
   }
}
