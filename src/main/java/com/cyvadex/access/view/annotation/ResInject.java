/*
 * Field annotation kept at run time, pairing a required int resource ID with a required
 * ResourceType.
 */
package com.cyvadex.access.view.annotation;

import com.cyvadex.access.view.ResourceType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {

	/** 资源ID */
	int id();
	/**资源类型*/
	ResourceType type();
}
