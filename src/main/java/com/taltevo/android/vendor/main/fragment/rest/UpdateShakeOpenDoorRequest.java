/*
 * Sends an UpdateShakeOpenDoorCommand to /user/updateShakeOpenDoor and parses the reply as a plain
 * RestResponseBase, so only the base response fields are read; onBackgroundResult adds nothing to
 * the base class behaviour.
 */
package com.taltevo.android.vendor.main.fragment.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.UpdateShakeOpenDoorCommand;

public class UpdateShakeOpenDoorRequest extends RestRequestBase {

    public UpdateShakeOpenDoorRequest(Context context, UpdateShakeOpenDoorCommand cmd) {
        super(context, cmd);
        setApi("/user/updateShakeOpenDoor");
        setResponseClazz(RestResponseBase.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();
    }
}
