/*
 * Submits a parking card request: the constructor binds RequestParkingCardCommand to
 * /parking/requestParkingCard and sets RequestParkingCardRestResponse as the response class,
 * adding nothing else.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.RequestParkingCardCommand;
import com.taltevo.rest.parking.RequestParkingCardRestResponse;

public class RequestParkingCardRequest extends RestRequestBase {

    public RequestParkingCardRequest(Context context, RequestParkingCardCommand cmd) {
        super(context, cmd);

        setApi("/parking/requestParkingCard");
        setResponseClazz(RequestParkingCardRestResponse.class);
    }

}
