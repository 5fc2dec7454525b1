/*
 * Builds a web view fragment for URL launch pad actions, reading the URL and a declare flag from
 * JSON action data whose shape depends on the action type. Official URLs get the FALSE flag, while
 * third-party URLs carry their own flag.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.common.OfficialActionData;
import com.taltevo.rest.common.ThirdPartActionData;
import com.taltevo.rest.launchpad.ActionType;

public class FragmentActionWebView extends FragmentActionBase {

    public FragmentActionWebView(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayInit) {

        // These defaults stay when the action type is neither URL kind or parsing returns null: no
        // URL and the FALSE flag.
        String url = null;
        byte declareFlag = TrueOrFalseFlag.FALSE.getCode();
        switch (ActionType.fromCode(actionType)) {
            case OFFICIAL_URL:
                OfficialActionData officialData = GsonHelper.fromJson(actionData, OfficialActionData.class);
                if (officialData != null) {
                    url = officialData.getUrl();
                    declareFlag = TrueOrFalseFlag.FALSE.getCode();
                }
                break;
            case THIRDPART_URL:
                ThirdPartActionData data = GsonHelper.fromJson(actionData, ThirdPartActionData.class);
                if (data != null) {
                    url = data.getUrl();
                    // A third-party entry without a declare flag falls back to FALSE, so a byte is
                    // always available for the bundle.
                    declareFlag = (data.getDeclareFlag() == null ? TrueOrFalseFlag.FALSE.getCode() : data.getDeclareFlag());
                }
                break;
            default:
                break;
        }

        Fragment fragment;
        // The delayed bundle holds the URL, false top padding and the declare flag; the direct
        // call passes the URL, null, false, false and the flag.
        if (delayInit) {
            Bundle args = new Bundle();
            args.putString("key_target_url", url);
            args.putBoolean("key_is_top_padding", false);
            args.putByte("key_declare_flag", declareFlag);
            fragment = FragmentDelayer.newInstance(WebViewFragment.class.getName(), args);
        } else {
            fragment = WebViewFragment.newInstance(url, null, false, false, declareFlag);
        }
        return fragment;
    }
}
