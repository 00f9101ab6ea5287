/*
 * Field annotation kept at run time, with a required int view ID and an optional parentId that
 * defaults to 0.
 */
package com.cyvadex.access.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view 注入注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * Get the view resource ID
	 */
	int value();

    int parentId() default 0;
}
