/*
 * Field annotation kept at run time, with a required foreign string and an optional column
 * defaulting to empty.
 */
package com.cyvadex.access.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Foreign {
    String foreign();

    String column() default "";
}
