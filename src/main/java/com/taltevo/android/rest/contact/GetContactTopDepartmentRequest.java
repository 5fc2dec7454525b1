/*
 * Sends a GetContactTopDepartmentCommand to /org/getContactTopDepartment and reads the reply as
 * GetContactTopDepartmentRestResponse. The path sits under /org even though the class lives in the
 * contact package.
 */
package com.taltevo.android.rest.contact;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.GetContactTopDepartmentCommand;
import com.taltevo.rest.organization.GetContactTopDepartmentRestResponse;

public class GetContactTopDepartmentRequest extends RestRequestBase {

    public GetContactTopDepartmentRequest(Context context, GetContactTopDepartmentCommand cmd) {
        super(context, cmd);
        setApi("/org/getContactTopDepartment");
        setResponseClazz(GetContactTopDepartmentRestResponse.class);
    }
}
