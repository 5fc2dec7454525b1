/*
 * Cancels the user's sign-up for one activity on a background worker and reports the outcome
 * through the default EventBus. startService puts the activity id into an action intent, makes it
 * explicit and starts the service. onHandleIntent builds the cancel command, hands a Gson request
 * to executeRequest, then blocks on a RequestFuture until the reply or an error arrives.
 * Subscribers always get one CancelSignUpEvent per intent, carrying either the reply's payload or
 * null.
 */
package com.taltevo.android.modual.activity.services;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.manager.ServiceConnectionManager;
import com.taltevo.android.modual.activity.event.CancelSignUpEvent;
import com.taltevo.android.rest.activity.CancelSignUpRequest;
import com.taltevo.android.services.IntentServiceBase;
import com.taltevo.android.volley.framwork.toolbox.RequestFuture;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.activity.ActivityCancelSignupCommand;
import com.taltevo.rest.activity.CancelSignupRestResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

public class CancelSignUpService extends IntentServiceBase {
    private static final String KEY_ACTIVITY_ID = "key_activity_id";

    /**
     * Overwritten by each handled intent and used only within that call.
     */
    private long activityId;

    public static void startService(Context context, long activityId) {
        Intent intent = new Intent("com.taltevo.android.kaitai.cshidai.localaction.cancel_sign_up_activity");
        intent.putExtra(KEY_ACTIVITY_ID, activityId);
        // The action-only intent is turned into an explicit one before starting, so it reaches
        // this service by component rather than by action matching.
        context.startService(ServiceConnectionManager.createExplicitFromImplicitIntent(context, intent));
    }
    public CancelSignUpService() {
        super(CancelSignUpService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields 0, and that 0 is still sent as the activity id.
        activityId = intent.getLongExtra(KEY_ACTIVITY_ID, 0);
        ActivityCancelSignupCommand cmd = new ActivityCancelSignupCommand();
        cmd.setActivityId(activityId);
        RequestFuture<CancelSignupRestResponse> future = RequestFuture.newFuture();
        CancelSignUpRequest request = new CancelSignUpRequest(this, cmd, null, null);
        // The same future is both the success and the error listener, so get() returns the parsed
        // reply or throws ExecutionException carrying the request error.
        GsonRequest<CancelSignupRestResponse> gsonRequest = new GsonRequest<>(request, future, future);
        executeRequest(gsonRequest);
        try {
            // Blocks this worker thread for up to 30 minutes; a TimeoutException after that still
            // produces an event.
            CancelSignupRestResponse response = future.get(30, TimeUnit.MINUTES);
            // On interrupt, failure or timeout the event is posted with no activity, as for a reply
            // that carries none.
            EventBus.getDefault().post(new CancelSignUpEvent(response.getResponse()));

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Re-sets the interrupt flag that get() cleared, so code later on this thread can
            // still see the interruption.
            Thread.currentThread().interrupt();
            EventBus.getDefault().post(new CancelSignUpEvent(null));
        } catch (ExecutionException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new CancelSignUpEvent(null));
        } catch (TimeoutException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new CancelSignUpEvent(null));
        }
    }



}
