/*
 * Field annotation kept at run time, with optional column and defaultValue strings that both
 * default to empty.
 */
package com.cyvadex.access.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String column() default "";
    String defaultValue() default "";
}
