/*
 * Sets the API path for searching files, and the class its response is read as.
 */
package com.taltevo.android.oa.filemanager.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.filemanagement.SearchFilesRestResponse;

public class SearchFilesRequest extends RestRequestBase {

    public SearchFilesRequest(Context context, Object command) {
        super(context, command);
        setApi("/fileManagement/searchFiles");
        setResponseClazz(SearchFilesRestResponse.class);
    }
}
