package com.taltevo.android.vendor.modual.park;

/**
 * The action data of the parking launchpad item (searchCarFlag 1: only "find my car").
 */
public class ParkingRechargeActionData {
    private Byte searchCarFlag;

    public Byte getSearchCarFlag() {
        return searchCarFlag;
    }
}
