/*
 * Calls /group/listUserGroups with no command object, using the one-argument base constructor. The
 * reply is read as ListUserGroupsRestResponse.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.ListUserGroupsRestResponse;

/**
 * The groups the logged-on user belongs to.
 */
public class ListUserGroupsRequest extends RestRequestBase {

    public ListUserGroupsRequest(Context context) {
        super(context);
        setApi("/group/listUserGroups");
        setResponseClazz(ListUserGroupsRestResponse.class);
    }
}
