package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.admin.GetRentalBillCommand;

/**
 * One bill.
 */
public class GetRentalBillRequest extends RestRequestBase {

    public GetRentalBillRequest(Context context, GetRentalBillCommand cmd) {
        super(context, cmd);
        setApi("/rental/getRentalBill");
    }
}
