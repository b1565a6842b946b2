/*
 * Models the OVF 1.x InstallSection, which carries a single initialBootStopDelay attribute. The
 * builder intercepts that attribute, parses it as an int and stores it, and passes every other
 * attribute to SectionElement.Builder. The element copies the value, and anonymize writes it back
 * as an attribute before the superclass adds the rest.
 */
package com.vmware.ovf.handler.ovf11;

import com.vmware.ovf.Ovf;
import com.vmware.ovf.OvfException;
import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.ost.Element;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

public class InstallSectionElement extends SectionElement implements InstallSection {

   private static final long serialVersionUID = 1L;

   /**
    * Never negative, because the builder clamps negative input to 0.
    */
   private final int _initialBootStopDelay;

   protected InstallSectionElement(Builder builder) throws OvfException {
      super(builder);

      _initialBootStopDelay = builder._initialBootStopDelay;
   }

   @Override
   public int getInitialBootStopDelay() {
      return _initialBootStopDelay;
   }

   @Override
   public void dump(StringBuilder sb, String indent) {
      sb.append(indent).append(toString()).append("\n");
   }

   @Override
   protected Element anonymize(Element.Builder builder) throws OvfException {
      Ovf OVF = Ovf.getContext();
      // Always written, even at the default 0, so anonymized output carries the attribute whether
      // or not the input had it.
      builder.attribute(OVF.initialBootStopDelayAttr(),
                        Integer.toString(_initialBootStopDelay));

      return super.anonymize(builder);
   }

   /**
    * Class InstallSectionElement.Builder
    */
   public static class Builder extends SectionElement.Builder {

      /**
       * Stays 0 when the attribute is absent.
       */
      private int _initialBootStopDelay = 0;

      /**
       * Constructor
       */
      public Builder(OvfParserContext ctx) {
         super(ctx, "The virtual machine needs to be booted once after "
                  + "having created the guest software in order to "
                  + "install and/or configure the software");
      }

      @Override
      protected void seqSchema() {
         seqAnyNotRequired();
      }

      public Builder initialBootStopDelay(int delay) {
         // A negative delay is reported and replaced with 0, so -5 becomes 0 with an error
         // recorded and building continues.
         if (delay < 0) {
            addNegativeAttributeValueError("initialBootStopDelay", delay);
            delay = 0;
         }

         _initialBootStopDelay = delay;
         return this;
      }

      @Override
      public Builder attribute(QName name, String value) {
         // Compares the full qualified name, so an attribute with the same local name in another
         // namespace goes to the superclass.
         if (OVF.initialBootStopDelayAttr().equals(name)) {
            initialBootStopDelay(intAttrValue(name, value));
         } else {
            super.attribute(name, value);
         }

         return this;
      }

      @Override
      public InstallSectionElement build() throws OvfException {
         tagName(OVF.installSection());
         return new InstallSectionElement(this);
      }

      @Override
      public InstallSectionElement build(Element section) throws OvfException {
         checkBuildElement(section, OVF.installSection());
         return (InstallSectionElement) super.build(section);
      }
   }

   public static Builder newBuilder() {
      return new Builder(null);
   }

   public static Element.Builder builder() {
      return newBuilder();
   }
}
