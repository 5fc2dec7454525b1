/*
 * Wraps a ListParkingInvoiceTypesCommand as a RestRequestBase call to
 * /parking/listParkingInvoiceTypes, whose reply is parsed as ListParkingInvoiceTypesRestResponse
 * for the caller to read the lot's invoice types.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingInvoiceTypesCommand;
import com.taltevo.rest.parking.ListParkingInvoiceTypesRestResponse;

/**
 * The invoice types a lot offers.
 */
public class ListParkingInvoiceTypesRequest extends RestRequestBase {

    public ListParkingInvoiceTypesRequest(Context context, ListParkingInvoiceTypesCommand cmd) {
        super(context, cmd);
        setApi("/parking/listParkingInvoiceTypes");
        setResponseClazz(ListParkingInvoiceTypesRestResponse.class);
    }
}
