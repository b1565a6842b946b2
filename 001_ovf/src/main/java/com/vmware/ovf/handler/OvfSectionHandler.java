package com.vmware.ovf.handler;

import com.vmware.ovf.OvfParserContext;
import com.vmware.ovf.OvfResult;
import com.vmware.ovf.ost.EnvelopeElement;
import com.vmware.ovf.ost.SectionElement;

import javax.xml.namespace.QName;

/**
 * One handler per section QName. The three restriction getters say how often the section may
 * appear in each context.
 */
public interface OvfSectionHandler {

     //
     // parser's behavior when the section is encountered in
     // various contexts
     //
     public static enum Restriction {
            /* not supported */       ZERO,
            /* optional, at most 1 */ ZERO_OR_ONE,
            /* optional, multiple */  ZERO_OR_MORE,
            /* at least 1 */          ONE_OR_MORE
     }

     //
     // The section this handler deals with
     //
     public QName getSectionQName();


     //
     // Various restrictions on the section
     //
     public Restriction getRestrictionEnv();
 
     /**
      * Same meaning as getRestrictionEnv, for the Vs context.
      */
     public Restriction getRestrictionVs();
 
     /**
      * Same meaning as getRestrictionEnv, for the Vsc context.
      */
     public Restriction getRestrictionVsc();


     // parse the section with the given context
     public SectionElement parse(SectionElement source,
                                 OvfParserContext ctx,
                                 OvfResult<?> result);

     // generate a section from the given one
     public SectionElement generate(SectionElement source,
                                    OvfParserContext ctx,
                                    OvfResult<?> result);


     // Called so that each section can validate its own elements
     public void
     validate(EnvelopeElement ost,
              OvfParserContext ctx,
              OvfResult<?> result);

}
