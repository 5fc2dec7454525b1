/*
 * Wraps a GetNewsDetailInfoCommand as a call to /news/getNewsDetailInfo whose reply is parsed as
 * GetNewsDetailInfoRestResponse; sending and handling the result are left to the caller.
 */
package com.taltevo.android.vendor.modual.newsfeed.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.news.GetNewsDetailInfoCommand;
import com.taltevo.rest.news.GetNewsDetailInfoRestResponse;

/**
 * 获取资讯详细信息
 */
public class GetNewsDetailInfoRequest extends RestRequestBase{

    public GetNewsDetailInfoRequest(Context context, GetNewsDetailInfoCommand cmd) {
        super(context, cmd);
        this.setApi("/news/getNewsDetailInfo");
        this.setResponseClazz(GetNewsDetailInfoRestResponse.class);
    }
}
