/*
 * Holds the delivery fee's label and amount, both as strings with getters only.
 */
package com.taltevo.android.vendor.modual.printer.model;

/**
 * The delivery fee line.
 */
public class DeliverFee {
    private String name;
    private String money;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }
}
