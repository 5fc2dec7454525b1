package com.taltevo.rest.techpark.expansion;

import java.util.List;

/**
 * Lease promotion display settings: byte flags for rent amount, renew and area search, a rent
 * amount unit, and lists of display names and display orders.
 */
public class LeasePromotionConfigDTO {
    /**
     * The flags are nullable Byte values, so a flag that was never filled reads as null rather
     * than 0.
     */
    private Byte rentAmountFlag;
    private Byte renewFlag;
    private Byte areaSearchFlag;
    private String rentAmountUnit;
    private List<String> displayNames;
    private List<Integer> displayOrders;

    public Byte getRentAmountFlag() {
        return rentAmountFlag;
    }

    public Byte getRenewFlag() {
        return renewFlag;
    }

    public Byte getAreaSearchFlag() {
        return areaSearchFlag;
    }

    public String getRentAmountUnit() {
        return rentAmountUnit;
    }

    public List<String> getDisplayNames() {
        return displayNames;
    }

    public List<Integer> getDisplayOrders() {
        return displayOrders;
    }
}
