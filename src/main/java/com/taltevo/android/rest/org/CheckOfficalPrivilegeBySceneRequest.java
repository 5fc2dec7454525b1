/*
 * Wraps a scene-based official privilege check: the constructor binds the command to
 * /org/checkOfficalPrivilegeByScene and sets the response class, adding no result handling beyond
 * the base class.
 */
package com.taltevo.android.rest.org;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneCommand;
import com.taltevo.rest.organization.CheckOfficalPrivilegeBySceneRestResponse;

public class CheckOfficalPrivilegeBySceneRequest extends RestRequestBase {

    public CheckOfficalPrivilegeBySceneRequest(Context context, CheckOfficalPrivilegeBySceneCommand cmd) {
        super(context, cmd);
        setApi("/org/checkOfficalPrivilegeByScene");
        setResponseClazz(CheckOfficalPrivilegeBySceneRestResponse.class);
    }
}
