/*
 * Builds the request for /org/getOrganizationDetailFlag with the caller's command as payload,
 * reading the reply as a plain StringRestResponse.
 */
package com.taltevo.android.vendor.modual.communityenterprise.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;

/**
 * 获取“楼栋门牌企业所有信息”开关状态
 */

public class GetOrganizationDetailFlagRequest extends RestRequestBase {

    public GetOrganizationDetailFlagRequest(Context context, Object command) {
        super(context, command);
        setApi("/org/getOrganizationDetailFlag");
        setResponseClazz(StringRestResponse.class);
    }
}
