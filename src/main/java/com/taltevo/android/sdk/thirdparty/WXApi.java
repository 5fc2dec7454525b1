/*
 * Lazily builds one process-wide WeChat API handle from the APP_ID_WECHAT manifest meta-data and
 * registers it under that app id. getInstanceAutoPrompt and isInstallWechat both go through
 * getInstance, so whichever of them runs first creates the handle.
 */
package com.taltevo.android.sdk.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApi {

    /**
     * volatile so a thread that skips the lock still sees a fully registered handle, as
     * double-checked locking needs.
     */
    private static volatile IWXAPI mWXApi = null;

    private WXApi() {
    }

    public static IWXAPI getInstance(Context context) {
        if (mWXApi == null) {
            synchronized (WXApi.class) {
                if (mWXApi == null) {
                    try {
                        // Any exception in the meta-data lookup, creation or registration is
                        // printed, leaving mWXApi null, so this call returns null and the next
                        // call tries again.
                        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        String appId = info.metaData.getString("APP_ID_WECHAT");
                        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
                        api.registerApp(appId);
                        mWXApi = api;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mWXApi;
    }

    public static IWXAPI getInstanceAutoPrompt(Context context) {
        IWXAPI wxApi = null;
        boolean installWechat = isInstallWechat(context);
        if (installWechat) {
            wxApi = getInstance(context);
        } else {
            Toast.makeText(context.getApplicationContext(), "您的设备未安装微信", Toast.LENGTH_SHORT).show();
        }
        return wxApi;
    }

    public static boolean isInstallWechat(Context context) {
        IWXAPI wxApi = getInstance(context);
        // True only when a handle exists, WeChat is installed and it reports a supported API level
        // above zero.
        if (mWXApi != null && wxApi.isWXAppInstalled() && wxApi.getWXAppSupportAPI() > 0) {
            return true;
        }
        return false;
    }
}
