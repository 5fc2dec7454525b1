/*
 * Sets the API path that lists the contents of a file catalog or folder, and the class its
 * response is read as.
 */
package com.taltevo.android.oa.filemanager.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.filemanagement.ListFileContentsRestResponse;

public class ListFileContentsRequest extends RestRequestBase {

    public ListFileContentsRequest(Context context, Object command) {
        super(context, command);
        setApi("/fileManagement/listFileContents");
        setResponseClazz(ListFileContentsRestResponse.class);
    }
}
