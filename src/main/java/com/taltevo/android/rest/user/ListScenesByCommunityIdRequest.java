/*
 * Posts a command to the setCurrentCommunityForScene endpoint, parses the reply as the user's
 * related scenes, and writes that data into SceneCache on a worker thread. The cache update runs
 * only when a parsed response exists.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.cache.SceneCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.ui.organization.SetCurrentCommunityForSceneCommand;
import com.taltevo.rest.ui.user.UserListUserRelatedScenesRestResponse;

public class ListScenesByCommunityIdRequest extends RestRequestBase {

    public ListScenesByCommunityIdRequest(Context context, SetCurrentCommunityForSceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/user/setCurrentCommunityForScene");
        setResponseClazz(UserListUserRelatedScenesRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        // The check covers only the response wrapper; its inner body may still be null and is
        // passed to SceneCache.update as it is.
        if (getRestResponse() != null) {
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
                @Override
                protected Object doInBackground(Object ref, Object... params) {
                    // The response is read again inside the task, so it is the value current when
                    // the task runs.
                    SceneCache.update(getContext(), ((UserListUserRelatedScenesRestResponse) getRestResponse()).getResponse());
                    return null;
                }
            });
        }
    }
}
