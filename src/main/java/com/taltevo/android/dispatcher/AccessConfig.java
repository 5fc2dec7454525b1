package com.taltevo.android.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Access rules of an ActionMapping constant, read by reflection in ActionMapping.getAccesses.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AccessConfig {
    boolean touristAccessable() default false;

    boolean needVerify() default false;
}
