/*
 * Reports one user activity to the server along with device and app details. startService passes
 * the activity type as an extra. onHandleIntent builds a SyncActivityCommand from that type plus
 * app version, channel, IMEI, model, OS release, two stored config versions, local IP and a
 * collection time. It sends the command and waits up to two minutes. The response is not used and
 * failures are only printed.
 */
package com.taltevo.android.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.SyncActivityRequest;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.tools.NetStateHelper;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.user.SyncActivityCommand;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 跟踪用户的本次操作数据
 *
 */
public class SyncActivityService extends IntentServiceBase {

    public static String KEY_ACTIVITY_TYPE = "activityType";

    public static void startService(Context context, String activityType) {
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.sync_activity");
        intent.putExtra(KEY_ACTIVITY_TYPE, activityType);
        intent.setPackage(StaticUtils.getPackageName());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Bundle bundle = intent.getExtras();
        // Without extras nothing is sent. A missing activity type key still sends, with a null
        // type.
        if (null != bundle) {
            String activityType = bundle.getString(KEY_ACTIVITY_TYPE);
            SyncActivityCommand cmd = new SyncActivityCommand();
            cmd.setActivityType(activityType);
            // Version code and tracking channel are widened to long to match the command's fields.
            cmd.setAppVersionCode((long) StaticUtils.getVersionCode());
            cmd.setAppVersionName(StaticUtils.getVersionName());
            cmd.setChannelId((long) StaticUtils.getTrackPid());
            cmd.setImeiNumber(StaticUtils.getIMEI());
            cmd.setDeviceType(Build.MODEL);
            cmd.setOsInfo(Build.VERSION.RELEASE);
            // Falls back to 1 for the category data version and 0 for the report config version
            // when neither has been stored yet.
            cmd.setMktDataVersion(LocalPreferences.getLong(this, "pref_key_service_category_version", 1L));
            cmd.setReportConfigVersion(LocalPreferences.getLong(this, "key_report_config_version", 0L));
            cmd.setInternalIp(NetStateHelper.getIpAddress(this));
            // The time is taken on the worker thread when the report is built, not when
            // startService was called.
            cmd.setCollectTimeMillis(System.currentTimeMillis());
            cmd.setOsType("Android");
            RequestFuture<StringRestResponse> future = RequestFuture.newFuture();
            SyncActivityRequest request = new SyncActivityRequest(getBaseContext(), cmd);
            GsonRequest<StringRestResponse> gsonRequest = new GsonRequest<>(request, future, future);
            executeRequest(gsonRequest);
            try {
                // Blocks up to two minutes. The response is assigned but never inspected.
                StringRestResponse response = future.get(2, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
    }
}
