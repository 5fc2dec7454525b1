/*
 * Runs an enterprise search and keeps the keyword it was sent with, so callers can read it back
 * from the request after the call.
 */
package com.taltevo.android.rest.enterprise;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.enterprise.SearchEnterpriseCommand;
import com.taltevo.rest.enterprise.SearchEnterpriseRestResponse;

public class SearchEnterprisesRequest extends RestRequestBase {

    private String mKeyWord;

    public SearchEnterprisesRequest(Context context, SearchEnterpriseCommand command) {
        super(context, command);
        setApi("/enterprise/searchEnterprise");
        setResponseClazz(SearchEnterpriseRestResponse.class);
        // With a null command the keyword stays null.
        if(command != null) {
            this.mKeyWord = command.getKeyword();
        }
    }

    public String getKeyWord() {
        return mKeyWord;
    }

}
