/*
 * Opens an external URL in whatever app handles it, using an ACTION_VIEW intent, and answers the
 * JS call by echoing its own argument object in every outcome.
 */
package com.taltevo.android.browser.jssdk;

import android.content.Intent;
import android.net.Uri;

import com.taltevo.android.browser.FeatureProxy;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.browser.JsInterface;
import com.taltevo.android.browser.RunOnType;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.Utils;

/**
 * 调用第三方的app
 */
public class LauncherAppApi extends ApiWrapper {

    private static final String TAG = LauncherAppApi.class.getSimpleName();

    public LauncherAppApi(FeatureProxy proxy) {
        super(proxy);
    }

    @JsInterface(RunOnType.UI_THREAD)
    public void launcher(JsContext jsContext){
        JSONObject jsonObject = jsContext.getArg();
        String url = jsonObject.optString("externalUrl");
        if(!Utils.isNullString(url)){
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW,uri);
            //根据intent是否可用来进行回调返回
            if(it.resolveActivity(getContext().getPackageManager()) != null){
                jsContext.success(jsonObject);
                startActivity(it);
            }else{
                jsContext.fail(jsonObject);
            }

        }else{
            jsContext.fail(jsonObject);
        }
    }
}
