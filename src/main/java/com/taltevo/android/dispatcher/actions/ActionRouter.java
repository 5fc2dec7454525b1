/*
 * Parses the action data as JSON holding a URL and hands that URL to the Router. When the data is
 * empty, fails to parse or carries no URL, it shows a short toast instead. Of the four router
 * callbacks, only the not-found case reacts, by showing the unsupported string resource; the
 * before-open, after-open and error hooks do nothing.
 */
package com.taltevo.android.dispatcher.actions;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.router.Router;
import com.taltevo.android.router.RouterCallback;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.common.RouterActionData;

import java.util.ArrayList;

public class ActionRouter extends ActionBase{

    public ActionRouter(Activity context, byte actionType, String actionName, String actionData, ArrayList<Access> accesses) {
        super(context, actionType, actionName, actionData, accesses);
    }

    @Override
    public void action() {
        // Checked before parsing so that empty input gets its own "data is empty" toast rather
        // than the missing-protocol toast further down.
        if (TextUtils.isEmpty(actionData)){
            ToastManager.showToastShort(context, "数据为空");
            return;
        }
        RouterActionData router = GsonHelper.fromJson(this.actionData, RouterActionData.class);
        if (router != null && router.getUrl() != null){
            Router.open(this.context, router.getUrl(), new RouterCallback() {
                @Override
                public void beforeOpen(Context context, Uri uri) {

                }

                @Override
                public void afterOpen(Context context, Uri uri) {

                }

                @Override
                public void notFound(Context context, Uri uri) {
                    // The context here is the one the router passes into the callback, not the
                    // action's own field.
                    ToastManager.showToastShort(context, R.string.unsupport);
                }

                @Override
                public void error(Context context, Uri uri, Throwable e) {

                }
            });
        }else{
            ToastManager.showToastShort(context, "跳转协议为空");
        }
    }
}
