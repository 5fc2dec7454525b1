/*
 * Deprecated action that parses its JSON data into task-manager data. When parsing succeeds, it
 * starts the community-choosing screen with the action name and that data.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;

import com.taltevo.android.access.Access;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.taskmanage.fragment.TaskManageChooseCommunityFragment;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.TaskManagerActionData;

import java.util.ArrayList;

@Deprecated
public class ActionTaskManage extends ActionBase{

    public ActionTaskManage(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    void action() {
        // Data judged null or empty by Utils.isNullString ends the action silently, with no toast,
        // and so does data that parses to null.
        if(!Utils.isNullString(actionData)){
            TaskManagerActionData data = GsonHelper.fromJson(actionData, TaskManagerActionData.class);
            if(data != null){
                TaskManageChooseCommunityFragment.actionActivity(context, actionName, data);
            }
        }
    }
}
