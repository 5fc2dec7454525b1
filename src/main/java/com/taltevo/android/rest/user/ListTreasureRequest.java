/*
 * Fetches the user's treasure summary and, on the background result path, passes its default
 * activity list style to StaticUtils and stores the whole response as JSON under
 * "pref_key_treasure_info".
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.user.ListTreasureResponse;
import com.taltevo.rest.user.ListTreasureRestResponse;

public class ListTreasureRequest extends RestRequestBase {

    public ListTreasureRequest(Context context) {
        super(context);
        setApi("/user/listTreasure");
        setResponseClazz(ListTreasureRestResponse.class);
    }

    @Override
    protected void onBackgroundResult() {
        super.onBackgroundResult();

        ListTreasureRestResponse response = (ListTreasureRestResponse) getRestResponse();
        ListTreasureResponse listTreasureResponse = response.getResponse();

        if (null != listTreasureResponse) {
            StaticUtils.setActivityDefaultListStyle(listTreasureResponse.getActivityDefaultListStyle());

            LocalPreferences.saveString(getContext(), "pref_key_treasure_info", GsonHelper.toJson(listTreasureResponse));
        } else {
            LocalPreferences.saveString(getContext(), "pref_key_treasure_info", "");
        }
    }

}
