/*
 * Sends a ListBuildingCommand to /community/listBuildings and reads the reply as
 * ListBuildingsRestResponse. Both the path and the reply type are set in the constructor.
 */
package com.taltevo.android.rest.community;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.community.ListBuildingCommand;
import com.taltevo.rest.community.ListBuildingsRestResponse;

public class ListBuildingRequest extends RestRequestBase {

    public ListBuildingRequest(Context context, ListBuildingCommand cmd) {
        super(context, cmd);
        setApi("/community/listBuildings");
        setResponseClazz(ListBuildingsRestResponse.class);
    }
}
