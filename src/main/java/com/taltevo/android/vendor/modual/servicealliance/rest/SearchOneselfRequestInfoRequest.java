/*
 * Request to /yellowPage/searchOneselfRequestInfo built from a SearchOneselfRequestInfoCommand,
 * with SearchOneselfRequestInfoRestResponse set as the class for its response.
 */
package com.taltevo.android.vendor.modual.servicealliance.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.yellowPage.SearchOneselfRequestInfoCommand;
import com.taltevo.rest.yellowPage.SearchOneselfRequestInfoRestResponse;

public class SearchOneselfRequestInfoRequest extends RestRequestBase {

    public SearchOneselfRequestInfoRequest(Context context, SearchOneselfRequestInfoCommand cmd) {
        super(context, cmd);
        setApi("/yellowPage/searchOneselfRequestInfo");
        setResponseClazz(SearchOneselfRequestInfoRestResponse.class);
    }
}
