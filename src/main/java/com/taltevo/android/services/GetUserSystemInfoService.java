/*
 * Fetches the logged-in user's system information and stores it locally, including the access
 * points and the content server base path. startService() turns an action-only intent into an
 * explicit one before starting the service. onHandleIntent() returns early when no user is logged
 * in. Otherwise it sends one request built from the device, namespace and push identifiers and
 * blocks on the result.
 */
package com.taltevo.android.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.push.PushPreferences;
import com.taltevo.android.rest.user.GetUserSystemInfoRequest;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.user.SystemInfoCommand;
import com.taltevo.rest.user.SystemInfoRestResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GetUserSystemInfoService extends IntentServiceBase {

    public static void startService(Context context) {
        // A null context is logged and ignored instead of causing an exception.
        if (null == context) {
            ELog.e("!!!", "null == context");
            return;
        }
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.get_user_system_info");
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

    public GetUserSystemInfoService() {
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (!LocalPreferences.isLoggedIn(getBaseContext())) {
            stopSelf();
            return;
        }
        // The same future is the success and the error listener of the GsonRequest below, so
        // request errors come back from get() as ExecutionException.
        @SuppressWarnings("unchecked")RequestFuture<SystemInfoRestResponse> future = RequestFuture.newFuture();
        SystemInfoCommand command = new SystemInfoCommand();
        command.setDeviceIdentifier(LocalPreferences.getDeviceID(getBaseContext()));
        command.setNamespaceId(BuildConfig.NAMESPACE);
        command.setPusherIdentify(PushPreferences.getPushIdentify());

        GetUserSystemInfoRequest x = new GetUserSystemInfoRequest(getBaseContext(), command);
        GsonRequest request = new GsonRequest(x, future, future);
        executeRequest(request);
        try {
            // Waits up to 30 minutes, blocking the handling thread. Data is saved only when the
            // error code is 200; any other code saves nothing.
            SystemInfoRestResponse response = future.get(30, TimeUnit.MINUTES);
            if (null != response && response.getErrorCode() == 200) {
                /**
                 * 保存此接口返回的所有字段
                 */
                 LocalPreferences.saveUserSystemInfo(getBaseContext(), response.getResponse());
                /**
                 * 保存AP数据对象
                 */
                 LocalPreferences.saveAccessPoints(getBaseContext(), response.getResponse().getAccessPoints());

                /**
                 * 共享 [资源管理接口] 基路径
                 */
                 LocalPreferences.saveString(getBaseContext(), "pref_key_content_server", response.getResponse().getContentServer());
                 // The content server path is written to two stores under the same key:
                 // LocalPreferences and the Preferences class from the volley tools package. Code
                 // reading either store gets the same value.
                 Preferences.saveString(getBaseContext(), "pref_key_content_server", response.getResponse().getContentServer());
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path: after a save, after a non-200 code, and after an interrupted,
            // failed or timed-out wait.
            stopSelf();
        }
    }
}
