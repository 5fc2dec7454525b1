/*
 * Sends a ReorderLaunchPadItemBySceneCommand to /ui/launchpad/reorderLaunchPadItemByScene through
 * RestRequestBase; no response class is registered here.
 */
package com.taltevo.android.rest.launchpad;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.launchpad.ReorderLaunchPadItemBySceneCommand;

public class ReorderLaunchPadItemBySceneRequest extends RestRequestBase {

    public ReorderLaunchPadItemBySceneRequest(Context context, ReorderLaunchPadItemBySceneCommand cmd) {
        super(context, cmd);
        setApi("/ui/launchpad/reorderLaunchPadItemByScene");
    }
}
