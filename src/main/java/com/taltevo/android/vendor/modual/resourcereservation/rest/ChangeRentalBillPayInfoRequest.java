/*
 * Sends the pay-info change command to /rental/changeRentalBillPayInfo; no response class is set,
 * so the reply uses the base request's default type.
 */
package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.ChangeRentalBillPayInfoCommand;

/**
 * Sets the amount an approved bill is paid with.
 */
public class ChangeRentalBillPayInfoRequest extends RestRequestBase {

    public ChangeRentalBillPayInfoRequest(Context context, ChangeRentalBillPayInfoCommand cmd) {
        super(context, cmd);
        setApi("/rental/changeRentalBillPayInfo");
    }
}
