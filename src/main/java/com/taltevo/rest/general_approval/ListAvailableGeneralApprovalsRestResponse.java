/*
 * RestResponseBase subclass carrying a ListGeneralApprovalResponse, whose dtos list holds the
 * returned GeneralApprovalDTO entries, through a plain getter and setter.
 */
package com.taltevo.rest.general_approval;

import com.taltevo.rest.RestResponseBase;

public class ListAvailableGeneralApprovalsRestResponse extends RestResponseBase {
    private ListGeneralApprovalResponse response;

    public ListGeneralApprovalResponse getResponse() {
        return response;
    }

    public void setResponse(ListGeneralApprovalResponse response) {
        this.response = response;
    }
}
