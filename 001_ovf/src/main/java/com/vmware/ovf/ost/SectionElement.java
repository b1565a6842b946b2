/*
 * Base for OVF metadata sections, each of which holds an Info message. The Builder accepts Info
 * either as plain text or as a parsed child element and passes other children to the base builder.
 * The constructor then requires an Info, substituting an empty one with a warning when it is
 * absent. Anonymizing rebuilds a section through a generic section builder, with the Info as a
 * child.
 */
package com.vmware.ovf.ost;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;

/**
 * A class to model A &lt;Section&gt; or, e.g. &lt;Section xsi:type="..."&gt;
 */
public abstract class SectionElement
      extends Element
      implements Section {

   private static final long serialVersionUID = 1L;
   private MsgElement _info;

   public abstract static class Builder extends Element.Builder {

      private MsgElement _info;

      protected Builder(OvfParserContext ctx) {
         super(ctx);
      }

      protected Builder(OvfParserContext ctx, String infoMsg) {
         super(ctx);
         info(infoMsg);
      }

      /**
       * Sets the info message by string.
       *
       * @param msg the info message.
       *
       * @return this builder;
       */
      public Builder info(String msg) {
         try
         {
            // Built with a builder that has no parser context, so any OvfException is rethrown
            // unchecked.
            _info = MsgElement.builder()
               .build(OVF.info(), msg);
         }
         catch (OvfException e)
         {
            throw new RuntimeException(e);
         }
         return this;
      }

      public Builder info(MsgElement info) {
         // A second Info is reported only while schema checking is on; either way the newer one
         // replaces the old one.
         if (_checkSchema && _info != null)
         {
            OvfIssue issue = OvfIssue.createMultipleElementIssue(getLocation(),
                  "Info");
            addError(issue);
         }
         _info = info;
         return this;
      }

      @Override
      public Builder child(Element child) {
         // Only children named Info are parsed as MsgElement; a null parse result leaves the
         // current Info as it was.
         if (OVF.info().equals(child.getQName())) {
            MsgElement msg = createElement(child,
                  new MsgElement.Builder(getContext()));
            if (msg != null) {
               info(msg);
            }
         }
         else {
            super.child(child);
         }
         return this;
      }
   }

   protected SectionElement(SectionElement.Builder builder) throws OvfException {
      super(builder);
      // A missing Info is a warning, not an error: the section still builds with an empty Info, so
      // getInfo never returns null right after construction.
      if (builder._info == null) {
         OvfIssue issue = OvfIssue.createRequiredElementIssue(getLocation(), "Info");
         builder.addWarning(issue);
         OvfParserContext ctx = builder.getContext();
         _info = new MsgElement.Builder(ctx)
            .build(Ovf.getContext().info(), "");
      } else
         _info = builder._info;
   }

   /** {@inheritDoc} */
   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   /* (non-Javadoc)
    * @see com.vmware.ovf.ost.Section#getInfo()
    */
   @Override
   public MsgElement getInfo() {
      return _info;
   }

   /**
    * Get the info string for this section.
    */
   public String getLocalizedInfo() {
      return _info.getTagValue();
   }

   /**
    * @param value the new info text.
    */
   public void setInfo(String value) {
      try {
         // Reuses the current Info's name so only the text changes; the msgid is not carried over.
         _info = MsgElement.builder()
            .build(_info.getQName(), value);
      }
      catch (OvfException e) {
         // never!
      }
   }

   /**
    * @param info the new info element.
    */
   public void setInfo(MsgElement info) {
      _info = info;
   }

   @Override
   public SectionElement anonymize() throws OvfException
   {
      // The copy is always a generic section built from an UnhandledSectionElement builder,
      // whatever the subclass.
      SectionElement.Builder builder = UnhandledSectionElement.newBuilder();
      return (SectionElement) anonymize(builder);
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException
   {
      builder.child(new MsgElement.Builder(builder.getContext()).build(getInfo()));
      return super.anonymize(builder);
   }

}
