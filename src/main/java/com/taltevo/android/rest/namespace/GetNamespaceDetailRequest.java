/*
 * Sends the namespace detail command to /namespace/getNamespaceDetail and stores the returned
 * detail's resource type in shared preferences under key_namespace_community_type. The constructor
 * fixes the endpoint and response class. onBackgroundResult reads the typed response only after
 * the base class has done its own handling.
 */
package com.taltevo.android.rest.namespace;

import android.content.Context;

import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.namespace.GetNamespaceDetailCommand;
import com.taltevo.rest.namespace.GetNamespaceDetailRestResponse;
import com.taltevo.rest.namespace.NamespaceDetailDTO;

/**
 * <ul>
 * <li>namespace/getNamespaceDetail : 获取域空间详细信息</li>
 * </ul>
 */
public class GetNamespaceDetailRequest extends RestRequestBase {

    public GetNamespaceDetailRequest(Context context, GetNamespaceDetailCommand command) {
        super(context, command);

        setApi("/namespace/getNamespaceDetail");
        setResponseClazz(GetNamespaceDetailRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        // The base class finishes its handling before the response is read and cast below.
        super.onBackgroundResult();

        GetNamespaceDetailRestResponse restResponse = (GetNamespaceDetailRestResponse) getRestResponse();
        // A null payload leaves the stored preference unchanged.
        if (null != restResponse.getResponse()) {
            NamespaceDetailDTO detailDTO = restResponse.getResponse();

            SharedPreferenceManager.saveString(getContext(), "key_namespace_community_type", detailDTO.getResourceType());
        }
    }
}
