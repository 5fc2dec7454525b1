/*
 * Fetches the parking card request configuration: the constructor points the base request at
 * /parking/getParkingRequestCardConfig and sets GetParkingRequestCardConfigRestResponse as the
 * response class.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.GetParkingRequestCardConfigCommand;
import com.taltevo.rest.parking.GetParkingRequestCardConfigRestResponse;

public class GetParkingRequestCardConfigRequest extends RestRequestBase {

    public GetParkingRequestCardConfigRequest(Context context, GetParkingRequestCardConfigCommand cmd) {
        super(context, cmd);

        setApi("/parking/getParkingRequestCardConfig");
        setResponseClazz(GetParkingRequestCardConfigRestResponse.class);
    }

}
