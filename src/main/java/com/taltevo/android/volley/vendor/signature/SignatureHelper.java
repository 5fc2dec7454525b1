/*
 * Produces the signature of a request's parameters with HMAC-SHA1 under a fixed key, returned as
 * Base64 on one line.
 */
package com.taltevo.android.volley.vendor.signature;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters: HMAC-SHA1 over the names and values in name order, Base64.
 */
public class SignatureHelper {

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static String computeSignature(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by name, so the signature does not depend on map order: {b=2, a=1}
        // gives "a1b2"; entries with a null value are left out, name included.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null) {
                sb.append(e.getKey()).append(e.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(sb.toString().getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        } catch (Exception e) {
            // Algorithm and key errors are checked exceptions; they are rethrown unchecked so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
