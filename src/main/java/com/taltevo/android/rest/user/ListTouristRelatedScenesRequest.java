/*
 * Requests "/ui/user/listTouristRelatedScenes" with no command. Its answer uses the same
 * UserListUserRelatedScenesRestResponse type as ListUserRelatedScenesRequest, so both can be
 * handled alike.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

public class ListTouristRelatedScenesRequest extends RestRequestBase {

    public ListTouristRelatedScenesRequest(Context context) {
        super(context);
        setApi("/ui/user/listTouristRelatedScenes");
        setResponseClazz(UserListUserRelatedScenesRestResponse.class);
    }
}
