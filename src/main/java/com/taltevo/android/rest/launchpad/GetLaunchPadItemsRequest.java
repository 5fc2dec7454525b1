/*
 * Loads launchpad items for a scene from /ui/launchpad/getLaunchPadItemsByScene as a GET request.
 * After the base handler runs, it stores the returned items in LaunchPadItemsCache on a background
 * task. The cache entry is keyed by the command's scene token and item location, together with the
 * instanceConfig string given to the constructor.
 */
package com.taltevo.android.rest.launchpad;

import android.content.Context;

import com.taltevo.android.cache.LaunchPadItemsCache;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.launchpad.GetLaunchPadItemsCommandResponse;
import com.taltevo.rest.launchpad.GetLaunchPadItemsRestResponse;
import com.taltevo.rest.ui.launchpad.GetLaunchPadItemsBySceneCommand;

public class GetLaunchPadItemsRequest extends RestRequestBase {

    /**
     * Not sent with the request by this class; it is only passed on to LaunchPadItemsCache.update.
     */
    private String instanceConfig;

    public GetLaunchPadItemsRequest(Context context, GetLaunchPadItemsBySceneCommand cmd, String instanceConfig) {
        super(context, cmd);
        setApi("/ui/launchpad/getLaunchPadItemsByScene");
        setResponseClazz(GetLaunchPadItemsRestResponse.class);
        // 0 is the GET method
        setMethod(0);
        this.instanceConfig = instanceConfig;
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(getContext()) {
            @Override
            protected Object doInBackground(Object wtarget, Object... params) {
                // The cache is written only when the response is a non-null
                // GetLaunchPadItemsRestResponse with a non-null body and the command is present;
                // otherwise the task does nothing.
                if (getRestResponse() != null && getRestResponse() instanceof GetLaunchPadItemsRestResponse) {
                    GetLaunchPadItemsRestResponse restResponse = (GetLaunchPadItemsRestResponse) getRestResponse();
                    GetLaunchPadItemsCommandResponse response = restResponse.getResponse();

                    if (response != null && getCommand() != null) {
                        GetLaunchPadItemsBySceneCommand cmd = (GetLaunchPadItemsBySceneCommand) getCommand();
                        LaunchPadItemsCache.update(GetLaunchPadItemsRequest.this.getContext(), cmd.getSceneToken(), cmd.getItemLocation(), instanceConfig, response.getLaunchPadItems());
                    }
                }
                return null;
            }
        });
    }
}
