/*
 * Binds the ListUserRelateScenesByCommunityId command to
 * /ui/user/listUserRelateScenesByCommunityId with UserListUserRelatedScenesRestResponse as the
 * response class; the base class performs the call and no extra result handling is added.
 */
package com.taltevo.android.rest.scene;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.ListUserRelateScenesByCommunityId;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

public class ListUserRelateScenesByCommunityIdRequest extends RestRequestBase {

    public ListUserRelateScenesByCommunityIdRequest(Context context, ListUserRelateScenesByCommunityId command) {
        super(context, command);
        setApi("/ui/user/listUserRelateScenesByCommunityId");
        setResponseClazz(UserListUserRelatedScenesRestResponse.class);
    }
}
