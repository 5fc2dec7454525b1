/*
 * Lists parking card requests by binding ListParkingCardRequestsCommand to
 * /parking/listParkingCardRequests with ListParkingCardRequestsRestResponse as the response class;
 * nothing is added beyond the constructor's setup.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingCardRequestsCommand;
import com.taltevo.rest.parking.ListParkingCardRequestsRestResponse;

public class ListParkingCardRequestsRequest extends RestRequestBase {

    public ListParkingCardRequestsRequest(Context context, ListParkingCardRequestsCommand cmd) {
        super(context, cmd);

        setApi("/parking/listParkingCardRequests");
        setResponseClazz(ListParkingCardRequestsRestResponse.class);
    }

}
