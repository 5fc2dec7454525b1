/*
 * Places a ListRemindCategoriesResponse, which wraps the category list, inside the
 * RestResponseBase envelope as its single payload field.
 */
package com.taltevo.rest.remind;

import com.taltevo.rest.RestResponseBase;

public class ListRemindCategoriesRestResponse extends RestResponseBase {
    private ListRemindCategoriesResponse response;

    public ListRemindCategoriesResponse getResponse() {
        return response;
    }

    public void setResponse(ListRemindCategoriesResponse response) {
        this.response = response;
    }
}
