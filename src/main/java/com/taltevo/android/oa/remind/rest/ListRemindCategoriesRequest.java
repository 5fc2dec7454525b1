/*
 * Sends the caller's command to /remind/listRemindCategories and has RestRequestBase parse the
 * reply as a ListRemindCategoriesRestResponse.
 */
package com.taltevo.android.oa.remind.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.remind.ListRemindCategoriesRestResponse;

public class ListRemindCategoriesRequest extends RestRequestBase {

    public ListRemindCategoriesRequest(Context context, Object command) {
        super(context, command);
        setApi("/remind/listRemindCategories");
        setResponseClazz(ListRemindCategoriesRestResponse.class);
    }
}
