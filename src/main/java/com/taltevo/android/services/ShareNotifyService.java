/*
 * Reports a share to the server. startService puts the share command, as JSON, into an intent.
 * onHandleIntent parses it into a ShareCommand and sends it, then waits up to 30 minutes for the
 * reply. The reply's content is never read, and failures are only printed.
 */
package com.taltevo.android.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.rest.share.ShareNotifyRequest;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.share.ShareCommand;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ShareNotifyService extends IntentServiceBase {
    private static final String KEY_COMMAND = "key_command";

    @Override
    protected void onHandleIntent(Intent intent) {
        String json = intent.getStringExtra(KEY_COMMAND);
        ShareCommand command = GsonHelper.fromJson(json, ShareCommand.class);
        // Missing or unparseable JSON stops the service without sending anything.
        if (command == null) {
            stopSelf();
            return;
        }
        RequestFuture<StringRestResponse> future = RequestFuture.newFuture();
        ShareNotifyRequest request = new ShareNotifyRequest(getBaseContext(), command);
        GsonRequest<StringRestResponse> gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);
        try {
            // Keeps this worker thread blocked until the request completes, fails or 30 minutes
            // pass. The returned response is discarded.
            future.get(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    public static void startService(Context context, String command) {
        if (context == null) {
            // A null context is only logged. Execution continues, so the startService call below
            // then throws a NullPointerException.
            ELog.e("!!!", "null == context");
        }
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.share_notify");
        intent.putExtra(KEY_COMMAND, command);
        // The implicit action is converted into an explicit intent before the service is started.
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

}
