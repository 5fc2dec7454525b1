/*
 * Sets the API path that lists the file catalogs available to the user, and the class its response
 * is read as.
 */
package com.taltevo.android.oa.filemanager.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.filemanagement.ListFileCatalogsRestResponse;

public class ListAvailableFileContentsRequest extends RestRequestBase {

    public ListAvailableFileContentsRequest(Context context, Object command) {
        super(context, command);
        setApi("/fileManagement/listAvailableFileCatalogs");
        setResponseClazz(ListFileCatalogsRestResponse.class);
    }
}
