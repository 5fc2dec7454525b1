/*
 * Sends a VerifyPersonnelByPhoneCommand to the verify-by-phone endpoint and reads the reply as
 * OrgVerifyPersonnelByPhoneRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.organization.VerifyPersonnelByPhoneCommand;
import com.taltevo.rest.organization.admin.OrgVerifyPersonnelByPhoneRestResponse;

public class VerifyPersonnelByPhoneRequest extends RestRequestBase {

    public VerifyPersonnelByPhoneRequest(Context context, VerifyPersonnelByPhoneCommand cmd) {
        super(context, cmd);
        setApi("/org/verifyPersonnelByPhone");
        setResponseClazz(OrgVerifyPersonnelByPhoneRestResponse.class);
    }
}
