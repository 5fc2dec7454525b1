/*
 * Lists parking cards: the constructor points the base request at /parking/listParkingCards with
 * ListParkingCardsRestResponse as the response class and adds no result handling.
 */
package com.taltevo.android.rest.techpark.park;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.parking.ListParkingCardsCommand;
import com.taltevo.rest.parking.ListParkingCardsRestResponse;

public class ListParkingCardsRequest extends RestRequestBase {

    public ListParkingCardsRequest(Context context, ListParkingCardsCommand cmd) {
        super(context, cmd);

        setApi("/parking/listParkingCards");
        setResponseClazz(ListParkingCardsRestResponse.class);
    }
}
