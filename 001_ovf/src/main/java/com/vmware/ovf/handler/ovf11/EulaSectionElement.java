/*
 * Holds an OVF end-user license agreement section whose one required child is the License message.
 * The builder takes the license as a MsgElement, as plain text through createMsgElement, or as an
 * ovf:License child element, and passes other children to SectionElement.Builder. Construction
 * fails with an OvfException when no license was set. anonymize re-emits the license as a child
 * before the superclass adds the rest.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfIssue;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.MsgElement;
import com.vmware.ovf.ost.SectionElement;

public class EulaSectionElement extends SectionElement implements EulaSection {

   private static final long serialVersionUID = 1L;

   /**
    * Never null, because the constructor throws instead of building without it.
    */
   private final MsgElement _license;

   protected EulaSectionElement(Builder builder) throws OvfException {
      super(builder);

      // Attribute problems are recorded as issues, but a missing license aborts the build by
      // throwing.
      if (builder._license == null) {
         OvfIssue issue = OvfIssue.createRequiredElementIssue(builder.getLocation(), "License");
         throw new OvfException(issue);
      }
      _license = builder._license;
   }

   @Override
   public MsgElement getLicense() {
      return _license;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      builder.child(_license.anonymize());
      return super.anonymize(builder);
   }

   /**
    * Class EulaSectionElement.Builder
    */
   public static class Builder extends SectionElement.Builder {

      private MsgElement _license;

      /**
       * Constructor
       */
      public Builder(OvfParserContext ctx) {
         super(ctx, "An end-user license agreement");
      }

      @Override
      protected void seqSchema() {
         seqReq(OVF.license());
      }

      /**
       * A later call replaces an earlier license; the last one set is used.
       */
      public Builder license(MsgElement license) {
         _license = license;
         return this;
      }

      public Builder license(String content) {
         MsgElement msg = createMsgElement(OVF.license(), content);
         // A null message leaves any earlier license in place.
         if (msg != null) {
            license(msg);
         }
         return this;
      }

      @Override
      public Builder child(Element child) {
         // Only ovf:License children become messages; any other child goes to
         // SectionElement.Builder.
         if (OVF.license().equals(child.getQName())) {
            MsgElement msg = createElement(child, new MsgElement.Builder(getContext()));
            if (msg != null) {
               license(msg);
            }
         } else {
            super.child(child);
         }
         return this;
      }

      @Override
      public EulaSectionElement build() throws OvfException {
         tagName(OVF.eulaSection());
         return new EulaSectionElement(this);
      }

      @Override
      public EulaSectionElement build(Element section) throws OvfException {
         checkBuildElement(section, OVF.eulaSection());
         return (EulaSectionElement) super.build(section);
      }
   }

   public static Builder newBuilder() {
      return new Builder(null);
   }

   public static Element.Builder builder() {
      return newBuilder();
   }
}
