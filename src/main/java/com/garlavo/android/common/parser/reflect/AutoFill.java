package com.garlavo.android.common.parser.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells JSONAutoFill and XMLAutoFill where a field's value is. Without it the key is the field
 * name, read from the object or element being filled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoFill {

    /**
     * The JSON key or XML element / attribute name; empty means the field name.
     */
    String key() default "";

    /**
     * Objects or elements to descend into first, separated by '/', e.g. "data".
     */
    String path() default "";
}
