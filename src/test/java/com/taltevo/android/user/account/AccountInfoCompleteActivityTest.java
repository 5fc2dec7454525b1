/*
 * Drives the account info screen that the main screen opens after a user's first log-on, against
 * the in-process server. openAfterFirstLogOn starts the server with one phone and gives that
 * account a current community. It then logs on and builds MainActivity from the activity the
 * log-on started, and checks that the next activity is the info screen. The tests then save a
 * profile, recreate the screen, or try bad nicknames and leave without saving. main and server are
 * set only by openAfterFirstLogOn, and stop() dereferences both, so every test has to call it
 * first.
 */
package com.taltevo.android.user.account;

import android.app.Activity;
import android.graphics.Bitmap;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After the first log-on the main screen asks for avatar, nickname and gender first. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoCompleteActivityTest {

    private static final String PHONE = "13900000034";

    private StandInServer server;
    private ActivityController<MainActivity> main;

    @After
    public void stop() {
        main.pause().stop().destroy();
        server.stop();
    }

    /** The account info screen as the main screen opens it after a new user's first log-on. */
    private Activity openAfterFirstLogOn() throws Exception {
        server = AppStart.start(PHONE);
        server.part(CoreEndpoints.class).account(PHONE).currentCommunityId = 1001L;
        AppStart.logOn(PHONE);
        AppStart.idle();
        // setup() takes the controller through create, start and resume, and that start-up is what
        // opens the info screen.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The class check makes the test fail at once if the main screen went on to anything other
        // than the info screen.
        Activity complete = ServicesTesting.next();
        assertEquals(AccountInfoCompleteActivity.class, complete.getClass());
        return complete;
    }

    @Test
    public void avatarNicknameAndGenderAreSavedThenTheMainScreenGoesOn() throws Exception {
        Activity complete = openAfterFirstLogOn();
        Account account = server.part(CoreEndpoints.class).account(PHONE);

        complete.findViewById(R.id.img_avatar).performClick();
        // Choosing the album starts a picker for a result whose intent carries an "out-path"
        // extra. The test writes a 400x400 JPEG to that path itself and reports RESULT_OK, doing
        // the picker's part.
        ServicesTesting.tapInDialog(complete.getString(R.string.picture_album));
        ShadowActivity.IntentForResult picker = shadowOf(complete).getNextStartedActivityForResult();
        try (FileOutputStream out = new FileOutputStream(picker.intent.getStringExtra("out-path"))) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(complete).receiveResult(picker.intent, Activity.RESULT_OK, null);
        // The avatar upload shows only in the server's log, so the test waits for an /upload line
        // before it fills in the rest.
        StandIn.waitFor(() -> server.logLines().toString().contains("/upload"));
        AppStart.type(complete, R.id.et_alias, "Olga");
        complete.findViewById(R.id.rbtn_female).performClick();
        // Idling lets the typed text and the radio click be handled before the commit item is
        // clicked.
        AppStart.idle();
        shadowOf(complete).clickMenuItem(R.id.action_commit);
        // The profile is read only after the screen finishes, so the values asserted below are
        // already on the server's account.
        StandIn.waitFor(complete::isFinishing);

        assertEquals("Olga", account.profile.get("nickName").getAsString());
        // Clicking the female radio button saves gender 2.
        assertEquals(2, account.profile.get("gender").getAsInt());
        assertTrue(account.profile.has("avatarUrl"));
        // The finished screen's result goes back to the main screen, which only then builds its
        // main fragment.
        ServicesTesting.returnResult(main.get(), complete);
        StandIn.waitFor(() -> main.get().getMainFragment() != null);
    }

    /** Turning the phone recreates the screen; the user stays logged on. */
    @Test
    public void recreatedOnRotation_keepsTheSession() throws Exception {
        Activity complete = openAfterFirstLogOn();
        complete.recreate();
        AppStart.idle();
        // Only the old instance is checked as destroyed; the log-on state in the preferences must
        // outlive it.
        assertTrue(complete.isDestroyed());
        assertTrue(LocalPreferences.isLoggedIn(complete));
    }

    /** An empty or too long nickname is not sent; leaving without saving ends the session. */
    @Test
    public void nicknameRulesAndLeavingWithoutSavingLogsOff() throws Exception {
        Activity complete = openAfterFirstLogOn();
        // With the nickname still empty, the toast comes straight from the screen, before any
        // request.
        shadowOf(complete).clickMenuItem(R.id.action_commit);
        assertEquals(complete.getString(R.string.nick_name_empty_hint), ShadowToast.getTextOfLatestToast());
        // "Olga Alexandrovna" is 17 characters with the space, which the screen refuses as too
        // long.
        AppStart.type(complete, R.id.et_alias, "Olga Alexandrovna");
        // The second click would count only once the commit item takes a tap again.
        Guards.waitForTap(complete, R.id.action_commit);
        shadowOf(complete).clickMenuItem(R.id.action_commit);
        assertEquals(complete.getString(R.string.info_editor_error), ShadowToast.getTextOfLatestToast());
        AppStart.idle();
        // Neither refused try may reach the server, which the absence of a setUserInfo log line
        // proves.
        assertFalse(server.logLines().toString().contains("/user/setUserInfo"));

        // Clears the activities started so far, so the next started activity read below is the one
        // the back press starts.
        AppStart.forgetStarted();
        complete.onBackPressed();
        assertTrue(complete.isFinishing());
        assertFalse(LocalPreferences.isLoggedIn(complete));
        assertEquals(LogonActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
