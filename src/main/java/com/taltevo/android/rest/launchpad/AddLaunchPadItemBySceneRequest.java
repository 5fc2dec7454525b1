/*
 * Sends an AddLaunchPadItemBySceneCommand to /ui/launchpad/addLaunchPadItemByScene and keeps the
 * LaunchpadItem the call concerns, so the code handling the result can tell which item it was. No
 * response class is registered here, and the item is not passed to the base class.
 */
package com.taltevo.android.rest.launchpad;

import android.content.Context;

import com.taltevo.android.modual.launchpad.modual.LaunchpadItem;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.launchpad.AddLaunchPadItemBySceneCommand;

public class AddLaunchPadItemBySceneRequest extends RestRequestBase {

    /** The item the call is about, handed back to the callback. */
    private LaunchpadItem launchpadItem;

    public AddLaunchPadItemBySceneRequest(Context context, AddLaunchPadItemBySceneCommand cmd, LaunchpadItem launchpadItem) {
        super(context, cmd);
        setApi("/ui/launchpad/addLaunchPadItemByScene");
        this.launchpadItem = launchpadItem;
    }

    public LaunchpadItem getLaunchpadItem() {
        return launchpadItem;
    }
}
