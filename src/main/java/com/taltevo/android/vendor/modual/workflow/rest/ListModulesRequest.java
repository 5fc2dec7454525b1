/*
 * Configures a request to the /flow/listModules endpoint: the constructor passes context and
 * command to RestRequestBase, then sets the API path and registers ListModulesRestResponse as the
 * response type.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.ListModulesRestResponse;

public class ListModulesRequest extends RestRequestBase {

    private static final String TAG = ListModulesRequest.class.getSimpleName();

    /**
     * @param context  The context to use.  Usually your {@link Application} object.
     */
    public ListModulesRequest(Context context, Object command) {
        super(context, command);

        setApi("/flow/listModules");

        setResponseClazz(ListModulesRestResponse.class);
    }
}
