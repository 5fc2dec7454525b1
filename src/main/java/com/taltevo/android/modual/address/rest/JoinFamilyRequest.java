/*
 * Sends a JoinFamilyCommand to the /family/joinFamily endpoint; unlike the other requests here, it
 * sets no response class.
 */
package com.taltevo.android.modual.address.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.family.JoinFamilyCommand;

public class JoinFamilyRequest extends RestRequestBase {

    public JoinFamilyRequest(Context context, JoinFamilyCommand cmd) {
        super(context, cmd);
        setApi("/family/joinFamily");
    }
}
