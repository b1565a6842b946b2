package com.vmware.ovf;

import java.io.Serializable;

/**
 * Defines a functor interface implemented by classes that perform a predicate
 * test on the object.
 *
 * @param <T> The type of the object the predicate is tested on
 */
public interface Predicate<T> extends Serializable {
   /**
    * Use the specified parameter to perform a test that returns true or false.
    *
    * @param object the object to evaluate
    * @return true or false
    */
   public boolean evaluate(T object);
}
