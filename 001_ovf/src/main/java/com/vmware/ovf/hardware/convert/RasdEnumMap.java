package com.vmware.ovf.hardware.convert;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.Collection;
import java.util.Map;

/**
 * Maps a closed set of RasdValues of type {@link String} to a specified enum type.<br>
 * Used for encapsulating the parallels between the {@link String} values as part of the RASD
 * and the various HW constants in the {@link com.vmware.ovf.hardware} package.
 *
 * @param <E> the enum type
 */

class RasdEnumMap<E> {
   /** Map for the {@link #getToRasd(Object)} method. */
   private final BiMap<E, String> enumToRasdValue;

   /** Map for the {@link #getFromRasd(String)} method. */
   private final BiMap<String, E> rasdValueToEnum;

   /**
    * Instantiates an empty map.
    */
   RasdEnumMap() {
      // HashBiMap rejects the same value under two keys, so each RASD string maps to exactly one
      // enum value.
      this.enumToRasdValue = HashBiMap.create();
      // inverse() is a live view of the same map. Each put() shows up in both directions, so only
      // one map is ever written.
      this.rasdValueToEnum = this.enumToRasdValue.inverse();
   }

   /**
    * Gets the RASD String that corresponds to the given <code>value</code>,
    * represented as {@link String}.<br>
    * Returns <code>null</code> if <code>value</code> is not contained in this STO.
    *
    * @param value the value to lookup in this STO
    *
    * @return the corresponding RASD String or <code>null</code>
    */
   public String getToRasd(final E value) {
      return enumToRasdValue.get(value);
   }

   /**
    * Gets the corresponding body value that corresponds to the given <code>rasdValue</code>.<br>
    * Returns <code>null</code> if <code>rasdValue</code> is not contained in this STO.
    *
    * @param rasdValue the rasdValue to lookup in this STO
    *
    * @return the corresponding value or <code>null</code>
    */
   public E getFromRasd(final String rasdValue) {
      // Exact, case-sensitive match, so "LsiLogic" does not find "lsilogic".
      return rasdValueToEnum.get(rasdValue);
   }


   /**
    * Gets the corresponding body value that corresponds to the given <code>rasdValue</code>,
    * ignoring the case.<br>
    * Returns <code>null</code> if <code>rasdValue</code> is not contained in this STO.
    *
    * @param rasdValue the rasdValue to lookup in this STO
    *
    * @return the corresponding value or <code>null</code>
    */
   public E getFromRasdIgnoreCase(final String rasdValue) {
      // Linear scan over all entries. If two RASD strings differed only in case, the match would
      // depend on hash iteration order. A null argument matches nothing and returns null.
      for (final Map.Entry<String, E> rasdEntry : rasdValueToEnum.entrySet()) {
         final String supportedRasVal = rasdEntry.getKey();
         if (supportedRasVal.equalsIgnoreCase(rasdValue)) {
            return rasdEntry.getValue();
         }
      }
      return null;
   }


   /**
    * Gets all legal corresponding RASD Strings.
    *
    * @return all legal corresponding RASD Strings
    */
   public Collection<String> getLegalRasdValues() {
      // A live key-set view. Later put() calls show up in a collection returned earlier.
      return rasdValueToEnum.keySet();
   }

   /**
    * Adds a mapping from <code>iKey</code> to <code>iRasdValue</code>.
    *
    * @param iKey key for which a mapping will be added
    * @param iRasdValue value for which a mapping will be added.
    */
   public void put(final E iKey,
                   final String iRasdValue) {
      // Replaces the old RASD string when iKey is already mapped. Throws IllegalArgumentException
      // when iRasdValue is already bound to a different key.
      this.enumToRasdValue.put(iKey, iRasdValue);
   }

}
