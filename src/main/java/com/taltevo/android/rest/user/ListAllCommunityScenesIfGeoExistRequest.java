/*
 * Posts the command to the scene-listing endpoint and parses the reply into
 * UserListUserRelatedScenesRestResponse, the same type ListScenesByCommunityIdRequest uses. It
 * adds no result handling, so the base class behaviour alone applies.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.ListAllCommunityScenesIfGeoExistCommand;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

public class ListAllCommunityScenesIfGeoExistRequest extends RestRequestBase {

    public ListAllCommunityScenesIfGeoExistRequest(Context context, ListAllCommunityScenesIfGeoExistCommand cmd) {
        super(context, cmd);
        setApi("/ui/user/listAllCommunityScenesIfGeoExist");
        setResponseClazz(UserListUserRelatedScenesRestResponse.class);
    }
}
