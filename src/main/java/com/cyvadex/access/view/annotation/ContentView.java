/*
 * Class-level annotation kept at run time, carrying one required int, documented as a layout
 * resource ID.
 */
package com.cyvadex.access.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    /**
     * Get the layout resource ID
     */
    int value();
}
