/*
 * Builds the info flow fragment for a launch pad action, turning the JSON action data into bundle
 * arguments for a tag and a forum entry id.
 */
package com.taltevo.android.vendor.modual.associationindex.actions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.vendor.main.fragment.InfoFlowFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.PostListActionData;

public class FragmentActionInfoFlow extends FragmentActionBase {

    public FragmentActionInfoFlow(String actionName, byte actionType, String actionData) {
        super(actionName, actionType, actionData);
    }

    @Override
    public Fragment newInstance(boolean delayInit) {
        // One args bundle serves both the delayed and the direct path, so the keys are set once
        // here.
        Bundle args = new Bundle();
        args.putBoolean("key_index", false);
        // Empty action data leaves only key_index in the bundle, and a parse that yields null does
        // the same.
        if(!TextUtils.isEmpty(actionData)) {
            PostListActionData data = GsonHelper.fromJson(actionData, PostListActionData.class);
            if(data != null) {
                args.putString("key_tag", data.getTag());
                // A missing forum entry id is stored as 0, since a Bundle long cannot hold null.
                args.putLong("key_forum_entry_id", data.getForumEntryId() == null ? 0 : data.getForumEntryId());
            }
        }

        Fragment fragment;
        if (delayInit) {
            fragment = FragmentDelayer.newInstance(InfoFlowFragment.class.getName(), args);
        } else {
            fragment = InfoFlowFragment.newInstance(args);
        }
        return fragment;
    }
}
