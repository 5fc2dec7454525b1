package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.AddRentalBillRestResponse;
import com.taltevo.rest.rentalv2.admin.GetRentalBillCommand;

/**
 * One bill. The reply is read as AddRentalBillRestResponse, which carries one bill.
 */
public class GetRentalBillRequest extends RestRequestBase {

    public GetRentalBillRequest(Context context, GetRentalBillCommand cmd) {
        super(context, cmd);
        setApi("/rental/getRentalBill");
        setResponseClazz(AddRentalBillRestResponse.class);
    }
}
