/*
 * Sends a SearchTopicBySceneCommand to /ui/forum/searchTopicByScene. The reply is read as
 * SearchRestResponse, and both settings are fixed in the constructor.
 */
package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.forum.SearchRestResponse;
import com.taltevo.rest.ui.forum.SearchTopicBySceneCommand;

/**
 * One page of topics matching a keyword.
 */
public class SearchRequest extends RestRequestBase {

    public SearchRequest(Context context, SearchTopicBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/forum/searchTopicByScene");
        setResponseClazz(SearchRestResponse.class);
    }
}
