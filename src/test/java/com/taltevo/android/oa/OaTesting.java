package com.taltevo.android.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.volley.vendor.tools.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.server.ContactEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the OA tests: the stand-in with the seeded company's people as users (Ada the
 * admin and approver, Ben the second approver, Cai the staff member; password "pass"), logging on
 * through LogonActivity, opening routes and screens, finding views by text.
 */
public final class OaTesting {

    public static final String ADA = "13900000001";
    public static final String BEN = "13900000002";
    public static final String CAI = "13900000003";

    private OaTesting() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = StandIn.start();
        for (String phone : new String[]{ADA, BEN, CAI}) {
            server.part(CoreEndpoints.class).createAccount(phone, EncryptUtils.digestSHA256("pass"));
        }
        server.part(ContactEndpoints.class).linkScenes();
        return server;
    }

    /** Logs on through the logon screen and waits until the app holds the user's token. */
    public static void logOn(String phone) {
        Preferences.offLine(TaltevoApp.getContext());
        Activity logon = show(new Intent(RuntimeEnvironment.getApplication(), LogonActivity.class));
        ((EditText) logon.findViewById(com.taltevo.android.R.id.et_phone)).setText(phone);
        ((EditText) logon.findViewById(com.taltevo.android.R.id.et_password)).setText("pass");
        logon.findViewById(com.taltevo.android.R.id.btn_sign_in).performClick();
        StandIn.waitFor(() -> Preferences.getToken(TaltevoApp.getContext()) != null);
        idle();
    }

    /** Opens the route as the app does, then shows the screen it started. */
    public static Activity open(String url) {
        Router.open(RuntimeEnvironment.getApplication(), url);
        return showNext();
    }

    /** Shows the activity the app started last. */
    public static Activity showNext() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return show(intent);
    }

    public static Activity show(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until a view showing text containing the given text appears in the activity. */
    public static View waitForText(Activity activity, String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    public static View findText(View view, String text) {
        return find(view, text, false);
    }

    /** Clicks the shown view whose text is exactly this. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text, true);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text, boolean exact) {
        if (view instanceof TextView && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
