package com.vmware.ovf.ost;

import com.vmware.ovf.Predicate;

import java.io.Serializable;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * A metadata section in OVF, returned by the {@link Envelope} API.
 *
 */
public interface Section extends Serializable {

   /**
    * A filter for sections.
    *
    */
   public static class SectionFilter implements Predicate<SectionElement> {
      private static final long serialVersionUID = 1L;
      /**
       * Held by reference, so later changes to the set change what the filter keeps. A null set
       * makes evaluate throw.
       */
      Set<QName> _toKeep;

      public SectionFilter(Set<QName> toKeep) {
         _toKeep = toKeep;
      }

      @Override
      public boolean evaluate(SectionElement object) {
         // Keeps a section only when its exact QName is in the set.
         if(_toKeep.contains(object.getQName())) {
            return true;
         }

         return false;
      }
   }

   public void dump(StringBuilder sb, String indent);

   /**
    * @return the QName of the section.
    */
   public QName getQName();

   /**
    * Returns the info string for this section.
    *
    * @return the info
    */
   public Msg getInfo();

   /**
    * True if this section must be understood.
    *
    * @return true if this element must be understood.
    */
   public boolean isRequired();
}
