package com.taltevo.android.volley.vendor.signature;

/**
 * Marks the requests that carry the signing fields (appKey, timestamp, nonce, signature).
 */
public interface RequestConstant {
}
