/*
 * Lists group members by status through /group/listMembersInStatus and reads the reply as
 * ListMembersInStatusRestResponse. It also exposes the anchor the page was sent with.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.ListMemberInStatusCommand;
import com.taltevo.rest.group.ListMembersInStatusRestResponse;

public class ListMembersInStatusRequest extends RestRequestBase {

    public ListMembersInStatusRequest(Context context, ListMemberInStatusCommand cmd) {
        super(context, cmd);
        setApi("/group/listMembersInStatus");
        setResponseClazz(ListMembersInStatusRestResponse.class);
    }

    /** The page anchor this request was sent with; null for the first page. */
    public Long getRequestPageAnchor() {
        // Casts the stored command back to ListMemberInStatusCommand, so it relies on getCommand
        // returning the command passed to the constructor.
        return ((ListMemberInStatusCommand) getCommand()).getPageAnchor();
    }
}
