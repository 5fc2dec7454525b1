/*
 * Builds a request for the listUserRelatedScenes endpoint from the given command and sets the
 * response class the reply is parsed into; no handling of the result is added.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.ListUserRelatedScenesCommand;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

public class ListUserRelatedScenesWithParamRequest extends RestRequestBase {

    public ListUserRelatedScenesWithParamRequest(Context context, ListUserRelatedScenesCommand cmd) {
        super(context, cmd);
        setApi("/ui/user/listUserRelatedScenes");
        setResponseClazz(UserListUserRelatedScenesRestResponse.class);
    }
}
