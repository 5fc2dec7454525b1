/*
 * Posts any command object to /ui/privilege/getEntranceByPrivilege and expects a
 * PrivilegeGetEntranceByPrivilegeRestResponse; because the constructor takes a plain Object, the
 * compiler does not check the command's type.
 */
package com.taltevo.android.rest.privilege;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.privilege.PrivilegeGetEntranceByPrivilegeRestResponse;

public class GetEntranceByPrivilegeRequest extends RestRequestBase {

    public GetEntranceByPrivilegeRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/privilege/getEntranceByPrivilege");
        setResponseClazz(PrivilegeGetEntranceByPrivilegeRestResponse.class);
    }
}
