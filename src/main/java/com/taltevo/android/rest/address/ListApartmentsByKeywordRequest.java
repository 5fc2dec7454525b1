/*
 * Searches apartments by keyword; the command type is ListPropApartmentsByKeywordCommand, while
 * the endpoint and the response type leave out Prop, so the three names don't match.
 */
package com.taltevo.android.rest.address;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.address.ListPropApartmentsByKeywordCommand;
import com.taltevo.rest.address.ListApartmentsByKeywordRestResponse;

public class ListApartmentsByKeywordRequest extends RestRequestBase {

    public ListApartmentsByKeywordRequest(Context context, ListPropApartmentsByKeywordCommand cmd) {
        super(context, cmd);
        setApi("/address/listApartmentsByKeyword");
        setResponseClazz(ListApartmentsByKeywordRestResponse.class);
    }
}
