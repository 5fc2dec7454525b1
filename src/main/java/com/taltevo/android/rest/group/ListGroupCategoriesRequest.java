/*
 * Fetches group categories: a ListGroupCategoriesCommand goes to /group/listGroupCategories and
 * the reply is read as a ListGroupCategoriesRestResponse, with no extra result handling in this
 * subclass.
 */
package com.taltevo.android.rest.group;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.group.ListGroupCategoriesCommand;
import com.taltevo.rest.group.ListGroupCategoriesRestResponse;

public class ListGroupCategoriesRequest extends RestRequestBase {

    public ListGroupCategoriesRequest(Context context, ListGroupCategoriesCommand cmd) {
        super(context, cmd);
        setApi("/group/listGroupCategories");
        setResponseClazz(ListGroupCategoriesRestResponse.class);
    }
}
