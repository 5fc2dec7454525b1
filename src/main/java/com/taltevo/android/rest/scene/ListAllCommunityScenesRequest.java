/*
 * Calls /ui/user/listAllCommunityScenes with no command, using the base constructor that takes
 * only a context, and reads the answer as a UserListUserRelatedScenesRestResponse.
 */
package com.taltevo.android.rest.scene;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

public class ListAllCommunityScenesRequest extends RestRequestBase {

    public ListAllCommunityScenesRequest(Context context) {
        super(context);
        setApi("/ui/user/listAllCommunityScenes");
        setResponseClazz(UserListUserRelatedScenesRestResponse.class);
    }
}
