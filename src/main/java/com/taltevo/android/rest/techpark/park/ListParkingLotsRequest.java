/*
 * Lists parking lots by binding ListParkingLotsCommand to /parking/listParkingLots with
 * ListParkingLotsRestResponse as the response class; sending and result handling are left to the
 * base class.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingLotsCommand;
import com.taltevo.rest.parking.ListParkingLotsRestResponse;

public class ListParkingLotsRequest extends RestRequestBase {

    public ListParkingLotsRequest(Context context, ListParkingLotsCommand cmd) {
        super(context, cmd);

        setApi("/parking/listParkingLots");
        setResponseClazz(ListParkingLotsRestResponse.class);
    }
}
