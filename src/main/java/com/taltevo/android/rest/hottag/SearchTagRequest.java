/*
 * Sends a SearchTagCommand to /hotTag/searchTag and expects a SearchTagRestResponse, while letting
 * a callback read back the keyword the request was built with.
 */
package com.taltevo.android.rest.hottag;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.hotTag.SearchTagCommand;
import com.taltevo.rest.hotTag.SearchTagRestResponse;

/**
 * One page of tags whose name contains a keyword.
 */
public class SearchTagRequest extends RestRequestBase {

    public SearchTagRequest(Context context, SearchTagCommand cmd) {
        super(context, cmd);
        setApi("/hotTag/searchTag");
        setResponseClazz(SearchTagRestResponse.class);
    }

    /**
     * The cast relies on getCommand returning the SearchTagCommand that was passed to the
     * constructor.
     */
    public String getKeyWord() {
        return ((SearchTagCommand) getCommand()).getKeyword();
    }
}
