/*
 * Read-only bill line with a name, a creation time and an amount. All three are strings and have
 * getters but no setters.
 */
package com.taltevo.android.modual.bill.modual;

/**
 * One item of a property bill.
 */
public class PmBillItem {
    private String itemName;
    private String createTime;
    private String amount;

    public String getItemName() {
        return itemName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAmount() {
        return amount;
    }
}
