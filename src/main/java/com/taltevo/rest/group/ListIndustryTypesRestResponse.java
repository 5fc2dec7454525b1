/*
 * Nests a ListIndustryTypesResponse inside a RestResponseBase reply, so the type names come from
 * getResponse().getDtos().
 */
package com.taltevo.rest.group;

import com.taltevo.rest.RestResponseBase;

public class ListIndustryTypesRestResponse extends RestResponseBase {
    private ListIndustryTypesResponse response;

    public ListIndustryTypesResponse getResponse() {
        return response;
    }

    public void setResponse(ListIndustryTypesResponse response) {
        this.response = response;
    }
}
