/*
 * Hashes text with SHA-256 or MD5. Both go through one helper that encodes the text as UTF-8 and
 * writes each digest byte as two hex digits.
 */
package com.taltevo.android.tools;

import java.security.MessageDigest;

/**
 * Lower-case hex digests of the UTF-8 text.
 */
public class EncryptUtils {

    public static String digestSHA256(String text) {
        return digest("SHA-256", text);
    }

    public static String digestMD5(String text) {
        return digest("MD5", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // The mask turns the signed byte into 0–255, so -1 prints as ff. This gives 64
                // characters for SHA-256 and 32 for MD5.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Java platforms must provide both algorithms and UTF-8. A null text also ends here,
            // as a NullPointerException wrapped in the rethrown exception.
            throw new IllegalStateException(e);
        }
    }
}
