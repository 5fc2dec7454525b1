/*
 * Calls the getRelevantContactInfo API and, once a result arrives, writes the returned contact
 * into the local scene-contact cache before handing on to the base class. When the returned
 * contact's userId equals the uid in local preferences, its watermark text is also parsed and
 * saved.
 */
package com.taltevo.android.contacts.rest;

import android.content.Context;

import com.taltevo.android.cache.SceneContactV2Cache;
import com.taltevo.android.contacts.ContactHelper;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.ui.user.SceneContactV2DTO;
import com.taltevo.rest.ui.user.UserGetRelevantContactInfoRestResponse;

public class GetRelevantContactInfoRequest extends RestRequestBase {
    private static final String TAG = GetRelevantContactInfoRequest.class.getSimpleName();

    public GetRelevantContactInfoRequest(Context context, Object command) {
        super(context, command);
        setApi("/ui/user/getRelevantContactInfo");
        setResponseClazz(UserGetRelevantContactInfoRestResponse.class);
    }

    protected void onBackgroundResult() {
        SceneContactV2DTO response;
        UserGetRelevantContactInfoRestResponse userGetRelevantContactInfo = (UserGetRelevantContactInfoRestResponse) getRestResponse();
        // Nothing is cached when the response or its payload is null, but the base handler still
        // runs.
        if (!(userGetRelevantContactInfo == null || userGetRelevantContactInfo.getResponse() == null)) {
            response = userGetRelevantContactInfo.getResponse();
            SceneContactV2Cache.updateByDetailId(getContext(), response);
            // Watermark text is saved only when userId matches the stored uid; a null userId skips
            // this step.
            if (response.getUserId() != null && response.getUserId().longValue() == LocalPreferences.getUid(getContext())) {
                ContactHelper.saveWaterMarkText(getContext(), ContactHelper.parseWaterMarkText(response));
            }
        }
        // Called last, after the cache and watermark writes.
        super.onBackgroundResult();
    }
}
