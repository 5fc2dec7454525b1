/*
 * Volley's retry policy interface under this package's name, with nothing added.
 */
package com.taltevo.android.volley.framwork;

public interface RetryPolicy extends com.android.volley.RetryPolicy {
}
