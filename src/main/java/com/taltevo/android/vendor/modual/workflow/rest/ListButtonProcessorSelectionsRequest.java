/*
 * Configures a request to the /flow/listButtonProcessorSelections endpoint; the constructor gives
 * the context and command object to RestRequestBase first, then sets the API path and registers
 * ListButtonProcessorSelectionsRestResponse as the expected response class.
 */
package com.taltevo.android.vendor.modual.workflow.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.flow.ListButtonProcessorSelectionsRestResponse;

public class ListButtonProcessorSelectionsRequest extends RestRequestBase {

    private static final String TAG = ListButtonProcessorSelectionsRequest.class.getSimpleName();

    /**
     * @param context  The context to use.  Usually your {@link Application} object.
     */
    public ListButtonProcessorSelectionsRequest(Context context, Object command) {
        super(context, command);

        setApi("/flow/listButtonProcessorSelections");

        setResponseClazz(ListButtonProcessorSelectionsRestResponse.class);
    }
}
