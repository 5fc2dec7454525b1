package com.taltevo.android.pay.request;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.pay.order.QueryOrderPaymentStatusCommand;
import com.taltevo.rest.pay.controller.QueryOrderPaymentStatusRestResponse;

/**
 * Asks the pay server at the pay method's url whether an order is paid.
 */
public class QueryOrderPaymentStatusRequest extends RestRequestBase {

    public QueryOrderPaymentStatusRequest(Context context, String url, QueryOrderPaymentStatusCommand cmd) {
        super(context, cmd);
        setOriginApi(url);
        setResponseClazz(QueryOrderPaymentStatusRestResponse.class);
    }
}
