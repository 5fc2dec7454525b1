/*
 * Sends a ListPublicGroupCommand to /group/listPublicGroups and reads the reply as
 * ListPublicGroupsRestResponse. Both settings are fixed in the constructor.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.ListPublicGroupCommand;
import com.taltevo.rest.group.ListPublicGroupsRestResponse;

public class ListPublicGroupsRequest extends RestRequestBase {

    public ListPublicGroupsRequest(Context context, ListPublicGroupCommand cmd) {
        super(context, cmd);
        setApi("/group/listPublicGroups");
        setResponseClazz(ListPublicGroupsRestResponse.class);
    }
}
