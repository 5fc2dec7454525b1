package com.taltevo.android.rest.forum;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.forum.CheckForumModuleAppAdminRestResponse;
import com.taltevo.rest.forum.CheckModuleAppAdminCommand;

/**
 * Whether the user administers the forum module (admins may post to all scopes).
 */
public class CheckForumModuleAppAdminRequest extends RestRequestBase {

    public CheckForumModuleAppAdminRequest(Context context, CheckModuleAppAdminCommand cmd) {
        super(context, cmd);
        setApi("/forum/checkForumModuleAppAdmin");
        setResponseClazz(CheckForumModuleAppAdminRestResponse.class);
    }
}
