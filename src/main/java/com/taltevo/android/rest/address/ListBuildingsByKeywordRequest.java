/*
 * Sends a ListBuildingByKeywordCommand to /address/listBuildingsByKeyword through the base
 * request. The reply is read as ListBuildingsByKeywordRestResponse, and both settings are fixed in
 * the constructor.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.ListBuildingByKeywordCommand;
import com.taltevo.rest.address.ListBuildingsByKeywordRestResponse;

public class ListBuildingsByKeywordRequest extends RestRequestBase {

    public ListBuildingsByKeywordRequest(Context context, ListBuildingByKeywordCommand cmd) {
        super(context, cmd);
        setApi("/address/listBuildingsByKeyword");
        setResponseClazz(ListBuildingsByKeywordRestResponse.class);
    }
}
