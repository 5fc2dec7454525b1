/*
 * Response envelope extending RestResponseBase that carries a ListFileCatalogResponse, which wraps
 * the catalog list one level deeper.
 */
package com.taltevo.rest.filemanagement;

import com.taltevo.rest.RestResponseBase;

public class ListFileCatalogsRestResponse extends RestResponseBase {
    private ListFileCatalogResponse response;

    public ListFileCatalogResponse getResponse() {
        return response;
    }

    public void setResponse(ListFileCatalogResponse response) {
        this.response = response;
    }
}
