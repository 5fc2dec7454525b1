/*
 * Holds one discount's description and amount; the amount stays text and is never parsed here.
 */
package com.taltevo.android.vendor.modual.printer.model;

/**
 * A discount line.
 */
public class DiscountDetails {
    private String discountContent;
    private String money;

    public String getDiscountContent() {
        return discountContent;
    }

    public String getMoney() {
        return money;
    }
}
