/*
 * Configures the call that sends an ApplyForEnterpriseContactByEmailCommand to
 * /org/applyForEnterpriseContactByEmail, with the response read as the base RestResponseBase
 * rather than a specific payload type.
 */
package com.taltevo.android.modual.address.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.ApplyForEnterpriseContactByEmailCommand;

public class ApplyForEnterpriseContactByEmailRequest extends RestRequestBase{

    public ApplyForEnterpriseContactByEmailRequest(Context context, ApplyForEnterpriseContactByEmailCommand cmd) {
        super(context, cmd);
        setApi("/org/applyForEnterpriseContactByEmail");
        setResponseClazz(RestResponseBase.class);
    }
}
