/*
 * Opens the info-flow fragment as an index page titled with the action name. When the JSON action
 * data parses, the tag and forum entry id from that data go to the fragment too.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.access.Access;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.vendor.main.fragment.InfoFlowFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.PostListActionData;

import java.util.ArrayList;

public class ActionPostList extends ActionBase{

    public ActionPostList(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        Bundle args = new Bundle();
        args.putBoolean("key_index", true);
        args.putString("displayName", actionName);

        // Empty or unparseable action data still launches the fragment, just without the tag and
        // forum entry id arguments.
        if(!TextUtils.isEmpty(actionData)) {
            PostListActionData data = GsonHelper.fromJson(actionData, PostListActionData.class);
            if(data != null) {
                args.putString("key_tag", data.getTag());
                // A missing forum entry id is stored as 0, so once the data parses a long is
                // always present under this key.
                args.putLong("key_forum_entry_id", data.getForumEntryId()==null?0:data.getForumEntryId());
            }
        }

        FragmentLaunch.launch(context, InfoFlowFragment.class.getName(), args);
    }

}
