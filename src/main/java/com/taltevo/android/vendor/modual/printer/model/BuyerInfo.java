/*
 * Holds the buyer's name, phone and address for a printed order as strings; the class has only
 * getters, so nothing here sets them.
 */
package com.taltevo.android.vendor.modual.printer.model;

/**
 * The buyer of an order.
 */
public class BuyerInfo {
    private String name;
    private String phone;
    private String address;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }
}
