/*
 * Field annotation kept at run time, with two required strings: targetColumn and valueColumn.
 */
package com.cyvadex.access.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Finder {
    String targetColumn();
    //列名
    String valueColumn();
}
