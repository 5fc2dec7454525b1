/*
 * Response envelope extending RestResponseBase whose payload is a ListFileContentResponse holding
 * separate file and folder lists.
 */
package com.taltevo.rest.filemanagement;

import com.taltevo.rest.RestResponseBase;

public class ListFileContentsRestResponse extends RestResponseBase {
    private ListFileContentResponse response;

    public ListFileContentResponse getResponse() {
        return response;
    }

    public void setResponse(ListFileContentResponse response) {
        this.response = response;
    }
}
