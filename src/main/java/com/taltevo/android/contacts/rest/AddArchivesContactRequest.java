/*
 * Posts an AddArchivesContactCommand to the add-archives-contact endpoint and reads the reply as a
 * StringRestResponse.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.archives.AddArchivesContactCommand;

public class AddArchivesContactRequest extends RestRequestBase {

    public AddArchivesContactRequest(Context context, AddArchivesContactCommand cmd) {
        super(context, cmd);
        setApi("/archives/addArchivesContact");
        setResponseClazz(StringRestResponse.class);
    }
}
