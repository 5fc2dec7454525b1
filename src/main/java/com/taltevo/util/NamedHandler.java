package com.taltevo.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that handles the frames of one name: value, or when empty the name of byClass
 * (see NamedHandlerDispatcher.nameOf).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NamedHandler {
    String value() default "";

    Class<?> byClass();
}
