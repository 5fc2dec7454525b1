/*
 * Wraps a GetNewsContentCommand as a call to /news/getNewsContent whose reply is parsed as
 * GetNewsContentRestResponse; sending it is left to the caller.
 */
package com.taltevo.android.vendor.modual.newsfeed.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.news.GetNewsContentCommand;
import com.taltevo.rest.news.GetNewsContentRestResponse;

public class GetNewsContentRequest extends RestRequestBase{

    public GetNewsContentRequest(Context context, GetNewsContentCommand cmd) {
        super(context, cmd);
        this.setApi("/news/getNewsContent");
        this.setResponseClazz(GetNewsContentRestResponse.class);
    }
}
