/*
 * Binds a temporary parking order command to /parking/createParkingTempOrder with
 * CreateParkingTempOrderRestResponse as the response class; nothing is added beyond the
 * constructor's endpoint and type setup.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.CreateParkingTempOrderCommand;
import com.taltevo.rest.parking.CreateParkingTempOrderRestResponse;

public class CreateParkingTempOrderRequest extends RestRequestBase {

    public CreateParkingTempOrderRequest(Context context, CreateParkingTempOrderCommand cmd) {
        super(context, cmd);

        setApi("/parking/createParkingTempOrder");
        setResponseClazz(CreateParkingTempOrderRestResponse.class);
    }

}
