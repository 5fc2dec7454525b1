/*
 * Wraps a SearchContentsBySceneCommand as a REST request to /ui/user/searchContentsByScene. The
 * base class parses the reply as UserSearchContentsBySceneRestResponse, and the background-result
 * hook only defers to it.
 */
package com.taltevo.android.vendor.modual.search.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.SearchContentsBySceneCommand;
import com.taltevo.rest.ui.user.UserSearchContentsBySceneRestResponse;

public class SearchContentsBySceneRequest extends RestRequestBase {

    /**
     * The endpoint and response class set here decide where the command is posted and which type
     * the reply is parsed into.
     */
    public SearchContentsBySceneRequest(Context context, SearchContentsBySceneCommand command) {
        super(context, command);
        setApi("/ui/user/searchContentsByScene");
        setResponseClazz(UserSearchContentsBySceneRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
    }
}
