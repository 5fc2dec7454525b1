/*
 * Response envelope extending RestResponseBase whose payload is a SearchFileResponse with
 * catalogs, files and folders.
 */
package com.taltevo.rest.filemanagement;

import com.taltevo.rest.RestResponseBase;

public class SearchFilesRestResponse extends RestResponseBase {
    private SearchFileResponse response;

    public SearchFileResponse getResponse() {
        return response;
    }

    public void setResponse(SearchFileResponse response) {
        this.response = response;
    }
}
