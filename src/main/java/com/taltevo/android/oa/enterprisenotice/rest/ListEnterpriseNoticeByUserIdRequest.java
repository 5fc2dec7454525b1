/*
 * Sets the API path that lists the enterprise notices for a user, and the class its response is
 * read as.
 */
package com.taltevo.android.oa.enterprisenotice.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.notice.ListEnterpriseNoticeByUserIdRestResponse;

public class ListEnterpriseNoticeByUserIdRequest extends RestRequestBase {

    public ListEnterpriseNoticeByUserIdRequest(Context context, Object command) {
        super(context, command);
        setApi("/enterpriseNotice/listEnterpriseNoticeByUserId");
        setResponseClazz(ListEnterpriseNoticeByUserIdRestResponse.class);
    }
}
