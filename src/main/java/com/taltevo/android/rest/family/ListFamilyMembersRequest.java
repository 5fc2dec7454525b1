/*
 * Sends a ListFamilyMembersCommand to /family/listFamilyMembers through the base request. The
 * reply is read as ListFamilyMembersRestResponse, set in the constructor.
 */
package com.taltevo.android.rest.family;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.family.ListFamilyMembersCommand;
import com.taltevo.rest.family.ListFamilyMembersRestResponse;

public class ListFamilyMembersRequest extends RestRequestBase {

    public ListFamilyMembersRequest(Context context, ListFamilyMembersCommand cmd) {
        super(context, cmd);
        setApi("/family/listFamilyMembers");
        setResponseClazz(ListFamilyMembersRestResponse.class);
    }
}
