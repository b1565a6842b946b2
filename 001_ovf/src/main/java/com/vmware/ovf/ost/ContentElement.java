/*
 * Base for OVF content entities that carry an ovf:id plus optional Name and Info messages. The
 * nested Builder takes the id from the ovf:id attribute and Name and Info from child elements or
 * plain strings, passing every other attribute and child on to NodeElement.Builder. The
 * constructor copies that builder state and, when no Name was given, builds one whose text is the
 * id. Iterating an entity walks it and any nested VirtualSystemCollectionElement children through
 * ContentIterator, yielding path and element pairs.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;

import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.tuple.Pair;

public abstract class ContentElement extends NodeElement
   implements ContentNode, Iterable<Pair<String, ContentElement>> {
   private static final long serialVersionUID = 1L;

   public static final String PATH_SEPARATOR = "/";

   public static abstract class Builder extends NodeElement.Builder {
      protected String _id;
      protected MsgElement _info;
      protected MsgElement _name;

      protected Builder(OvfParserContext ctx) { super(ctx); }

      public Builder id(String id) {
         _id = id;
         return this;
      }

      @Override
      public void seqSchema() {
         // Because seqAny follows, a Name then Info order still passes checkSchema: Name moves the
         // position to 2, and Info then lands on the any item at 2.
         seqOpt(OVF.info());
         seqOpt(OVF.name());
         seqAny();
      }

      /** Name can contain a precise fully qualified name as a message */
      public Builder name(MsgElement name) {
         // A second Name is reported only when schema checking is on, and in both cases the later
         // Name replaces the earlier one.
         if (_checkSchema) {
            if (_name != null) {
               addError(OvfIssue.createMultipleElementIssue(name.getLocation(), "Name"));
            }
         }

         _name = name;
         return this;
      }

      /**
       * Name can contain a precise fully qualified name
       * @throws OvfException if any validation issues occur.
       */
      public Builder name(String name) throws OvfException {
         // createMsgElement records build failures as errors and returns null, so a failed name
         // leaves _name unchanged.
         MsgElement msg = createMsgElement(OVF.name(), name);
         if (msg != null) {
            name(msg);
         }
         return this;
      }

      public Builder info(MsgElement info) {
         if (_checkSchema) {
            if (_info != null) {
               addError(OvfIssue.createMultipleElementIssue(info.getLocation(), "Info"));
            }
         }

         _info = info;
         return this;
      }

      /**
       * @throws OvfException if any validation issues occur.
       */
      public Builder info(String info) throws OvfException {
         MsgElement msg = createMsgElement(OVF.info(), info);
         if (msg != null) {
            info(msg);
         }
         return this;
      }

      @Override
      public Builder attribute(QName name, String value) {
         // ovf:id is consumed here and not forwarded to NodeElement.Builder.
         if (OVF.idAttr().equals(name)) {
            id(value);
         } else {
            super.attribute(name, value);
         }
         return this;
      }

      @Override
      public Builder child(Element child) {
         if (OVF.name().equals(child.getQName())) {
            MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
            if (msg != null) {
               name(msg);
            }
         } else if (OVF.info().equals(child.getQName())) {
            MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
            if (msg != null) {
               info(msg);
            }
         } else {
            super.child(child);
         }
         return this;
      }
   }

   protected final String _id;
   protected MsgElement _info;

   protected MsgElement _name;

   protected ContentElement(Builder builder) throws OvfException {
      super(builder);
      _id = builder._id;
      _info = builder._info;
      _name = builder._name;

      // Use the id by default if no name is specified
      if (_name == null) {
         // The fallback tag comes from Ovf.getContext(), and a build failure propagates out of
         // this constructor as OvfException.
         OvfParserContext ctx = builder.getContext();
         _name =  new MsgElement.Builder(ctx).build(
               Ovf.getContext().name(),
               _id);
      }
   }

   @Override
   public String getOvfId() {
      return _id;
   }

   @Override
   public MsgElement getName() {
      return _name;
   }

   @Override
   public String getLocalizedName() {
      return _name.getTagValue();
   }

   @Override
   public String getLocalizedInfo() {
      // _info stays null when no Info was supplied, and then so does the result.
      return _info == null ? null : _info.getTagValue();
   }

   public void setInfo(String info) {
      try {
         // The new message reuses the current Info's tag name; if building fails, the old Info is
         // kept.
         _info = MsgElement.builder().build(_info.getQName(), info);
      } catch (OvfException e) {
         // The previous value is kept
      }
   }

   public void setName(String name) {
      // An empty name is ignored, so the existing Name, possibly the id-based default, stays.
      if (name.isEmpty()) {
         return;
      }
      try {
         _name = MsgElement.builder().build(_name.getQName(), name);
      } catch (OvfException e) {
         // The previous value is kept
      }
   }

   @Override
   public MsgElement getInfo() {
      return _info;
   }

   public abstract ContentElement copy() throws OvfException;

   public abstract ContentElement copy(String id) throws OvfException;

   @Override
   public Iterator<Pair<String, ContentElement>> iterator() {
      // Iteration is breadth-first and starts at this element with the path "/" followed by its
      // normalized id.
      return new ContentIterator(this);
   }

}
