/*
 * Class-level annotation kept at run time, with optional name and execAfterTableCreated strings,
 * both defaulting to empty.
 */
package com.cyvadex.access.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    /** 表名 */
    String name() default "";

    /** 在table建立后执行 */
    String execAfterTableCreated() default "";
}
