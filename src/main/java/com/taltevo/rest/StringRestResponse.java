/*
 * Response envelope carrying a single String payload beside the inherited error code and
 * description.
 */
package com.taltevo.rest;

public class StringRestResponse extends RestResponseBase {
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
