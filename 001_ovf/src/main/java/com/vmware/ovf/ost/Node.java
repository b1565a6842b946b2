package com.vmware.ovf.ost;

import java.util.List;

/**
 * Represents an element which contains metadata sections.
 *
 * Defined mostly to simplify access for things like Envelope and VirtualSystem
 * elements, in order to extract the desired {@link SectionElement}s.
 */
public interface Node {

   /**
    * Returns the metadata sections.
    *
    * @see SectionElement
    */
   public List<SectionElement> getSections();

   /**
    * Returns the first section which is instance of given class.
    */
   public <T extends Section> T findSection(Class<T> type);
}
