package com.taltevo.android.tools;

public class RegexMatchUtils {

    /**
     * A resident identity card number: 15 digits, or 17 digits and a digit or X.
     */
    public static boolean isIdentityCard(String text) {
        return text != null && text.matches("\\d{15}|\\d{17}[\\dXx]");
    }
}
