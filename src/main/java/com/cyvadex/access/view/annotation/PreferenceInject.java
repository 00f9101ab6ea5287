/*
 * Field annotation kept at run time, holding one required string documented as the preference key.
 */
package com.cyvadex.access.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
public @interface PreferenceInject {
        /** preference key*/
        java.lang.String value();
}
