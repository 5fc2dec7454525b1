package com.taltevo.android.pos;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a POS action callable from PosApi: value is the action name, params the keys of its
 * arguments in the call's JSON params (a single empty key: no arguments).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PosInterface {
    String value();

    String[] params() default {""};
}
