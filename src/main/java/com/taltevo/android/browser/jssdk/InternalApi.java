/*
 * Lets a web page open an in-app module by route: router reads a route string from the JS argument
 * and hands it to Router.open. The call is reported as fail when the route is not found, when
 * opening raises an error, or when the route cannot be read from the argument.
 */
package com.taltevo.android.browser.jssdk;

import android.content.Context;
import android.net.Uri;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.router.Router;
import com.taltevo.android.router.RouterCallback;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;

/**
 * 提供内部使用的接口
 */
public class InternalApi extends ApiWrapper {

    public InternalApi(FeatureProxy proxy) {
        super(proxy);
    }

    /**
     * 打开一个模块
     */
    @JsInterface(RunOnType.UI_THREAD)
    public void router(final JsContext jsContext) {
        try {
            JSONObject object = jsContext.getArg();
            // Success is never reported: a route that opens leaves the JS call without a callback,
            // since beforeOpen and afterOpen are empty.
            String route = object.getString("route");
            Router.open(getActivity(), route, new RouterCallback() {
                @Override
                public void notFound(Context context, Uri uri) {
                    jsContext.fail();
                }

                @Override
                public void beforeOpen(Context context, Uri uri) {

                }

                @Override
                public void afterOpen(Context context, Uri uri) {

                }

                @Override
                public void error(Context context, Uri uri, Throwable throwable) {
                    jsContext.fail();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            jsContext.fail();
        }
    }
}
