/*
 * Lists parking car series: the constructor sets /parking/listParkingCarSeries as the endpoint and
 * ListParkingCarSeriesRestResponse as the response class, leaving the call and result to the base
 * class.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingCarSeriesCommand;
import com.taltevo.rest.parking.ListParkingCarSeriesRestResponse;

public class ListParkingCarSeriesRequest extends RestRequestBase {

    public ListParkingCarSeriesRequest(Context context, ListParkingCarSeriesCommand cmd) {
        super(context, cmd);

        setApi("/parking/listParkingCarSeries");
        setResponseClazz(ListParkingCarSeriesRestResponse.class);
    }
}
