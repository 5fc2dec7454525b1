/*
 * Checks the user in to an activity in the background and shows the outcome. startService puts
 * forum, topic and activity ids into an action intent and starts the service explicitly.
 * onHandleIntent copies the ids into fields and calls checkInActivity, which sends a check-in
 * command holding only the activity id, then waits on a RequestFuture. A successful reply opens
 * the check-in result screen, and a refusal or failure becomes a short toast. Toasts go through a
 * Handler on the main looper, so they are shown on the UI thread whichever thread handles the
 * intent.
 */
package com.taltevo.android.modual.activity.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.taltevo.android.R;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.activity.activity.ActivityCheckInResultActivity;
import com.taltevo.android.rest.activity.CheckInRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.activity.ActivityCheckinCommand;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.activity.CheckinRestResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 活动签到
 */
public class CheckInActivityService extends IntentServiceBase {
    /**
     * Public so callers can build the intent themselves with the same keys that startService uses.
     */
    public static final String KEY_FORUM_ID = "key_forum_id";
    public static final String KEY_TOPIC_ID = "key_topic_id";
    public static final String KEY_ACTIVITY_ID = "key_activity_id";
    private long mForumId;
    private long mTopicId;
    private long mActivityId;

    public static void startService(Context context, long forumId, long topicId, long activityId) {
        if (null == context) {
            ELog.e("!!!", "null == context");
        }
        // Converted into an explicit intent, so it starts this service by component name instead
        // of relying on action matching.
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.check_in_activity");
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        intent.putExtra(KEY_ACTIVITY_ID, activityId);
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }

    public CheckInActivityService() {
        super(CheckInActivityService.class.getName());
    }

    public CheckInActivityService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each missing extra defaults to 0; the fields are replaced on every intent and are not
        // cleared afterwards.
        mForumId = intent.getLongExtra(KEY_FORUM_ID, 0);
        mTopicId = intent.getLongExtra(KEY_TOPIC_ID, 0);
        mActivityId = intent.getLongExtra(KEY_ACTIVITY_ID, 0);
        checkInActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void checkInActivity() {
        ActivityCheckinCommand cmd = new ActivityCheckinCommand();
        cmd.setActivityId(mActivityId);
        RequestFuture<CheckinRestResponse> future = RequestFuture.newFuture();
        CheckInRequest x = new CheckInRequest(this, cmd, null);
        // The future serves as both the response listener and the error listener, so get() either
        // returns the parsed reply or throws ExecutionException.
        GsonRequest<CheckinRestResponse> request = new GsonRequest<>(x, future, future);
        executeRequest(request);

        try {
            // Waits up to 30 minutes for the future, which both listeners complete. A reply with
            // error code 0 or 200 opens the result screen from this service's context; a refusal
            // shows the server's text, and an error or timeout the connection-failed toast.
            CheckinRestResponse response = future.get(30, TimeUnit.MINUTES);
            if (RestResponseBase.isSuccess(response)) {
                // The whole response is handed to the result screen, which is started from the
                // service's own context.
                ActivityCheckInResultActivity.actionActivity(this, response);
            } else {
                // The server's error description is shown exactly as it was received.
                postToast(response.getErrorDescription());
            }

        } catch (InterruptedException e) {
            // An interruption only logs the trace, so the user sees neither a toast nor the result
            // screen.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
            // Request errors and timeouts both show the same no-network text.
            postToast(getString(R.string.no_network_dialog));
        } catch (TimeoutException e) {
            e.printStackTrace();
            postToast(getString(R.string.no_network_dialog));
        }
    }

    private void postToast(final String text) {
        // The text is final so the anonymous Runnable can capture it when it runs later on the
        // main thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastManager.showToastShort(getBaseContext(), text);
            }
        });
    }

}
