/*
 * Wraps a QueryOrderPaymentStatusCommandResponse as the payload over RestResponseBase, through one
 * getter and setter. The field starts null and holds the last reference set.
 */
package com.taltevo.rest.pay.controller;

import com.taltevo.pay.order.QueryOrderPaymentStatusCommandResponse;
import com.taltevo.rest.RestResponseBase;

public class QueryOrderPaymentStatusRestResponse extends RestResponseBase {
    private QueryOrderPaymentStatusCommandResponse response;

    public QueryOrderPaymentStatusCommandResponse getResponse() {
        return response;
    }

    public void setResponse(QueryOrderPaymentStatusCommandResponse response) {
        this.response = response;
    }
}
