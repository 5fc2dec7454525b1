/*
 * Fetches the current user's info and stores it in UserCacheSupport. Unlike the other requests
 * here, its result handler does not call super, and it writes the cache directly rather than
 * starting a worker task.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.user.GetUserInfoRestResponse;
import com.taltevo.rest.user.UserInfo;

/**
 * 获取当前用户的个人信息
 */
public class GetUserInfoRequest extends RestRequestBase {

    public GetUserInfoRequest(Context context) {
        super(context);
        setApi("/user/getUserInfo");
        // GET
        setMethod(0);
        setResponseClazz(GetUserInfoRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        // Guard: a missing response, or one of another type, skips the update, so the cached user
        // stays as it was.
        if (getRestResponse() == null || !(getRestResponse() instanceof GetUserInfoRestResponse)) {
            return;
        }

        UserInfo userInfo = ((GetUserInfoRestResponse) getRestResponse()).getResponse();

        // A response with a null body also leaves the cache unchanged.
        if (userInfo != null) {
            UserCacheSupport.update(getContext(), userInfo);
        }
    }

}
