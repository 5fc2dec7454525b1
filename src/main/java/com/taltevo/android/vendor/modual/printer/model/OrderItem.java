/*
 * Holds one order line's goods text, count and money; count and money are strings, so any sum
 * needs the caller to parse them first.
 */
package com.taltevo.android.vendor.modual.printer.model;

/**
 * One order line: goods, count, money.
 */
public class OrderItem {
    private String content;
    private String amount;
    private String money;

    public String getContent() {
        return content;
    }

    public String getAmount() {
        return amount;
    }

    public String getMoney() {
        return money;
    }
}
