/*
 * Wraps a PayOrderCommandResponse as the payload over RestResponseBase; getResponse returns null
 * until setResponse stores one.
 */
package com.taltevo.rest.pay.controller;

import com.taltevo.pay.order.PayOrderCommandResponse;
import com.taltevo.rest.RestResponseBase;

public class PayOrderRestResponse extends RestResponseBase {
    private PayOrderCommandResponse response;

    public PayOrderCommandResponse getResponse() {
        return response;
    }

    public void setResponse(PayOrderCommandResponse response) {
        this.response = response;
    }
}
