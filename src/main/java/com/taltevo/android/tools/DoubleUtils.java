/*
 * Adds and subtracts doubles through decimal arithmetic.
 */
package com.taltevo.android.tools;

import java.math.BigDecimal;

/**
 * Sums of money without binary rounding noise (0.1 + 0.2 = 0.3).
 */
public class DoubleUtils {

    public static double add(double v1, double v2) {
        // Double.toString gives the shortest decimal form, "0.1" rather than the binary expansion,
        // so BigDecimal adds exactly before converting back.
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
