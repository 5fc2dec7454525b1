package com.taltevo.android.message;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a MessageBlocker method that handles the messages whose meta carries this metaAppId and
 * meta-object-type ("*" for any type of the app).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MetaAppHandler {
    String id();

    String objectType();
}
