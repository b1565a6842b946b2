package com.vmware.ovf.hardware.convert;

import java.util.Collection;

/**
 * Indicates that multiple elements of the same type have been encountered
 * where only a single one was expected.<br>
 * For instance, if a device has a <code>nativeBacking</code>
 * section, then only a single NativeBackingElement must exist.
 */
public class MultipleElementsException extends HardwareConverterException {
   /** SUID. */
   private static final long serialVersionUID = 6711367801363802327L;

   /** The class of the elements section, e.g. <code>NativeBackingElement.class</code>. */
   private final Class<?> sectionClass;

   /** The mapping elements. */
   private final Collection<?> elements;

   /**
    * Instantiates a new exception with the class too which the section belongs
    * and the mapping elements that are ambiguous.
    *
    * @param sectionClass the class of the elements section, e.g. <code>NativeBackingElement.class</code>
    * @param elements the mapping elements
    */
   public <T> MultipleElementsException(Class<T> sectionClass, Collection<T> elements) {
      // The message is built from the collection's size and the fully qualified class name. Two
      // elements of NativeBackingElement give "Got multiple (2) elements of type " followed by
      // that class name.
      super(new StringBuilder().append("Got multiple (").append(elements.size()).append(") elements of type ").append(sectionClass.getName()).toString());
      // T ties the class to the element type only at construction. The fields keep them as
      // wildcards.
      this.sectionClass = sectionClass;
      // The collection is kept by reference, not copied.
      this.elements = elements;
   }

   /**
    * Gets the class too which the section belongs, e.g. <code>NativeBackingElement.class</code>.
    *
    * @return the the class too which the section belongs
    */
   public Class<?> getSectionClass() {
      return sectionClass;
   }

   /**
    * Gets the mapping elements that are ambiguous.
    *
    * @return the the mapping elements that are ambiguous
    */
   public Collection<?> getElements() {
      return elements;
   }
}
