package com.taltevo.android.pay.request;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.pay.order.PayOrderCommand;
import com.taltevo.rest.pay.controller.PayOrderRestResponse;

/**
 * Commits an order to the pay server at the url the order names.
 */
public class PayOrderRequest extends RestRequestBase {

    public PayOrderRequest(Context context, String url, PayOrderCommand cmd) {
        super(context, cmd);
        setOriginApi(url);
        setResponseClazz(PayOrderRestResponse.class);
    }
}
