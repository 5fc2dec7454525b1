/*
 * Volley's retry policy, with the timeout, retry count and backoff passed through unchanged, and
 * also typed as this package's RetryPolicy.
 */
package com.taltevo.android.volley.framwork;

public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy implements RetryPolicy {

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
