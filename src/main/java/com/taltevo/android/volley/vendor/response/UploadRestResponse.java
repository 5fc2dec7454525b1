/*
 * Upload answer whose payload holds the uploaded file's URI and download URL.
 */
package com.taltevo.android.volley.vendor.response;

import com.taltevo.android.volley.vendor.storage.UploadedUri;
import com.taltevo.rest.RestResponseBase;

/**
 * Answer of the content server to an upload.
 */
public class UploadRestResponse extends RestResponseBase {
    private UploadedUri response;

    public UploadedUri getResponse() {
        return response;
    }

    public void setResponse(UploadedUri response) {
        this.response = response;
    }
}
