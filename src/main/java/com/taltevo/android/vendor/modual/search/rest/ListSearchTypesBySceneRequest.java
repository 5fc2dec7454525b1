/*
 * Wraps a ListSearchTypesBySceneCommand as a REST request to /ui/user/listSearchTypesByScene. The
 * base class is told to parse the reply as UserListSearchTypesBySceneRestResponse, and the
 * background-result hook only defers to it.
 */
package com.taltevo.android.vendor.modual.search.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.ListSearchTypesBySceneCommand;
import com.taltevo.rest.ui.user.UserListSearchTypesBySceneRestResponse;

public class ListSearchTypesBySceneRequest extends RestRequestBase {

    /**
     * The command is handed to the base class first, and then the endpoint path and response type
     * are set on the built request.
     */
    public ListSearchTypesBySceneRequest(Context context, ListSearchTypesBySceneCommand command) {
        super(context, command);
        setApi("/ui/user/listSearchTypesByScene");
        setResponseClazz(UserListSearchTypesBySceneRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
    }
}
