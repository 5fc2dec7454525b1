package com.taltevo.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.user.account.LogonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screens do when the server turns the session down. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    private static final String PHONE = "13900000029";
    private static final String NEIGHBOUR = "13900000030";
    private static final String SNAPSHOT = "GET /user/getUserSnapshotInfo";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** A 401 on a screen: the app logs on by its token again and goes on. */
    @Test
    public void rejectedTokenLogsOnByTokenAgain() throws Exception {
        logOn();
        Context context = RuntimeEnvironment.getApplication();
        server.part(CoreEndpoints.class).dropSession(LocalPreferences.getToken(context));

        Activity profile = openNeighbour();
        StandIn.waitFor(() -> count("POST /user/logonByToken -> 200") == 1);
        assertTrue(LocalPreferences.isLoggedIn(context));
        assertFalse(profile.isFinishing());
        openNeighbour();
        StandIn.waitFor(() -> count(SNAPSHOT + " -> 200") == 1);
        assertEquals(1, count(SNAPSHOT + " -> 401"));
    }

    /** A token the server no longer knows: logging on by it fails too, and the user goes to the logon screen. */
    @Test
    public void unknownTokenEndsAtLogon() throws Exception {
        logOn();
        server.revokeToken(LocalPreferences.getToken(RuntimeEnvironment.getApplication()));

        Activity profile = openNeighbour();
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(1, count("POST /user/logonByToken -> 401"));
        assertTrue(AppStart.showNext() instanceof LogonActivity);
        assertTrue(profile.isFinishing());
        assertFalse(LocalPreferences.isLoggedIn(RuntimeEnvironment.getApplication()));
    }

    /** Logged on on another phone: the next call shows why, and the user goes to the logon screen. */
    @Test
    public void kickedOffShowsDialogThenLogon() throws Exception {
        logOn();
        SocialTesting.call(server, PHONE, "/user/logon", "userIdentifier", PHONE,
                "password", EncryptUtils.digestSHA256(AppStart.PASSWORD), "deviceIdentifier", "another-phone");

        openNeighbour();
        StandIn.waitFor(() -> Screen.dialog() != null);
        assertTrue(Screen.text(Screen.dialog().getWindow().getDecorView()).contains("您的账号已在另一台设备登录"));
        ((AlertDialog) Screen.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity logon = AppStart.showNext();
        assertTrue(logon instanceof LogonActivity);
        assertFalse(LocalPreferences.isLoggedIn(RuntimeEnvironment.getApplication()));
        // the form keeps the phone, so only the password is typed again
        assertEquals(PHONE, ((EditText) logon.findViewById(R.id.et_phone)).getText().toString());
    }

    private void logOn() throws Exception {
        server = AppStart.start(PHONE, NEIGHBOUR);
        AppStart.logOn(PHONE);
        AppStart.showNext();
        AppStart.forgetStarted();
    }

    /** The neighbour's profile (its screen loads it with the session's token). */
    private Activity openNeighbour() {
        Router.open(RuntimeEnvironment.getApplication(), "zl://user/d?userId=" + server.part(CoreEndpoints.class).account(NEIGHBOUR).id);
        return AppStart.showNext();
    }

    private long count(String line) {
        return server.logLines().stream().filter(line::equals).count();
    }
}
