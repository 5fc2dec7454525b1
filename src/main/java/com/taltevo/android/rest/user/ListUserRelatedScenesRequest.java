/*
 * Requests "/ui/user/listUserRelatedScenes" with no command and parses the answer as
 * UserListUserRelatedScenesRestResponse, the same type the tourist variant uses.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

public class ListUserRelatedScenesRequest extends RestRequestBase {

    public ListUserRelatedScenesRequest(Context context) {
        super(context);
        setApi("/ui/user/listUserRelatedScenes");
        setResponseClazz(UserListUserRelatedScenesRestResponse.class);
    }
}
