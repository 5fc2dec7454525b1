package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.AddRentalBillItemCommand;
import com.taltevo.rest.rentalv2.AddRentalItemBillRestResponse;

/**
 * Adds the goods, attachments and form of a bill and confirms it.
 */
public class AddRentalItemBillRequest extends RestRequestBase {

    public AddRentalItemBillRequest(Context context, AddRentalBillItemCommand cmd) {
        super(context, cmd);
        setApi("/rental/addRentalItemBill");
        setResponseClazz(AddRentalItemBillRestResponse.class);
    }
}
