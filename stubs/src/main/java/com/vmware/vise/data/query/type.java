/*
 * Stand-in for the management client host that loads the plug-in: the annotation naming the inventory types a
 * property provider method serves.
 */
package com.vmware.vise.data.query;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface type {
   String value();
}
