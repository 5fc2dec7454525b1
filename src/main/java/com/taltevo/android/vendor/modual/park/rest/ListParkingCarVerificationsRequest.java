/*
 * Builds the list-car-verifications request, which sends its command to
 * /parking/listParkingCarVerifications.
 */
package com.taltevo.android.vendor.modual.park.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingCarVerificationsCommand;
import com.taltevo.rest.parking.ListParkingCarVerificationsRestResponse;

/**
 * 查询车辆片区认证
 */
public class ListParkingCarVerificationsRequest extends RestRequestBase {

    public ListParkingCarVerificationsRequest(Context context, ListParkingCarVerificationsCommand command) {
        super(context, command);
        setApi("/parking/listParkingCarVerifications");
        // The reply is read as ListParkingCarVerificationsRestResponse, the list form of the
        // single-lookup reply type.
        setResponseClazz(ListParkingCarVerificationsRestResponse.class);
    }
}
