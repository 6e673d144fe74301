/*
 * Field annotation kept at runtime so reflection can read it, with a single unique flag that
 * defaults to false.
 */
package com.dravoria.android.grocery.base.persistence.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column
{
    boolean unique() default false;
}
