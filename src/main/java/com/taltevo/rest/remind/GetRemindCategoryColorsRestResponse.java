/*
 * Wraps the category colours in the RestResponseBase envelope. getResponse returns null until
 * setResponse has been called with a payload.
 */
package com.taltevo.rest.remind;

import com.taltevo.rest.RestResponseBase;

public class GetRemindCategoryColorsRestResponse extends RestResponseBase {
    private GetRemindCategoryColorsResponse response;

    public GetRemindCategoryColorsResponse getResponse() {
        return response;
    }

    public void setResponse(GetRemindCategoryColorsResponse response) {
        this.response = response;
    }
}
