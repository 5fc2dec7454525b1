package com.taltevo.android.vendor.modual.resourcereservation.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.rentalv2.AddRentalBillItemCommand;
import com.taltevo.rest.rentalv2.AddRentalItemBillV2RestResponse;

/**
 * Adds the goods, attachments and form of a bill and confirms it (answers the unified pay order).
 */
public class AddRentalItemBillV2Request extends RestRequestBase {

    public AddRentalItemBillV2Request(Context context, AddRentalBillItemCommand cmd) {
        super(context, cmd);
        setApi("/rental/addRentalItemBillV2");
        setResponseClazz(AddRentalItemBillV2RestResponse.class);
    }
}
