/*
 * Lists activity categories; the command comes from the rest.ui.activity package while the
 * response comes from rest.activity, so the two types live in different packages.
 */
package com.taltevo.android.rest.activity;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.activity.ListActivityCategoryCommand;
import com.taltevo.rest.activity.ListActivityCategoryRestResponse;

public class ListActivityCategoryRequest extends RestRequestBase {

    public ListActivityCategoryRequest(Context context, ListActivityCategoryCommand cmd) {
        super(context, cmd);
        setApi("/activity/listActivityCategory");
        setResponseClazz(ListActivityCategoryRestResponse.class);
    }
}
