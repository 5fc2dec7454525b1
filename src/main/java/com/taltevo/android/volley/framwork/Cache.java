package com.taltevo.android.volley.framwork;

/**
 * Volley's cache; {@code Cache.Entry} is Volley's entry.
 */
public interface Cache extends com.android.volley.Cache {
}
