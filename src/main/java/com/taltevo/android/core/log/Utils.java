/*
 * Reports whether a char sequence is null or has no characters.
 */
package com.taltevo.android.core.log;

public final class Utils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
