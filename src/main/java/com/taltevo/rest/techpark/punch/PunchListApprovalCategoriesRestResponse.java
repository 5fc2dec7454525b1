/*
 * Wraps the admin package's ListApprovalCategoriesResponse, whose getter returns a list of
 * ApprovalCategoryDTO, in a RestResponseBase subclass so it can be returned as a punch response.
 */
package com.taltevo.rest.techpark.punch;

import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.punch.admin.ListApprovalCategoriesResponse;

public class PunchListApprovalCategoriesRestResponse extends RestResponseBase {
    private ListApprovalCategoriesResponse response;

    public ListApprovalCategoriesResponse getResponse() {
        return response;
    }

    public void setResponse(ListApprovalCategoriesResponse response) {
        this.response = response;
    }
}
