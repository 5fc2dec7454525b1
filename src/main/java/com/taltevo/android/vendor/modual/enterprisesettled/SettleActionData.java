package com.taltevo.android.vendor.modual.enterprisesettled;

/**
 * The action data of a settle-in launchpad item (ENTER_PARK).
 */
public class SettleActionData {
    private String rentType;
    private Long categoryId;

    public String getRentType() {
        return rentType;
    }

    public Long getCategoryId() {
        return categoryId;
    }
}
