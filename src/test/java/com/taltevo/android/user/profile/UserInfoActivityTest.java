/*
 * Drives the user profile route in Robolectric against a local server. Each test starts the server
 * with the accounts it needs and logs on as the first phone. It then opens the route by URL and
 * waits for loaded text before checking any view. The first test follows the private-message
 * button into a conversation, then routes to the user's own id and expects the profile editor
 * instead. The second test makes the first load fail, creates the missing account, and retries
 * with a tap.
 */
package com.taltevo.android.user.profile;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Another user's profile (route user/d) and a private chat with them; my own id opens my editor. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private static final String ME = "13900000035";
    private static final String PAUL = "13900000036";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anotherUsersProfileOpensAChat() throws Exception {
        server = AppStart.start(ME, PAUL);
        Account me = MyProfileEditorActivityTest.user(server, ME, "Mona");
        Account paul = MyProfileEditorActivityTest.user(server, PAUL, "Paul");
        // These profile fields are set before logging on, so the profile's first load already
        // carries them; the gender set here is why the gender icon is expected to be visible
        // below.
        paul.profile.addProperty("occupation", "Baker");
        paul.profile.addProperty("statusLine", "Fresh bread daily");
        paul.profile.addProperty("gender", 1);
        AppStart.logOn(ME);
        AppStart.forgetStarted();

        Activity profile = ServicesTesting.open("zl://user/d?userId=" + paul.id);
        assertEquals(UserInfoActivity.class, profile.getClass());
        // The status line shows only once the profile has come back from the server, so waiting
        // for it comes before the synchronous checks of name, profession and gender.
        ServicesTesting.waitForText(profile, "Fresh bread daily");
        assertEquals("Paul", ((TextView) profile.findViewById(R.id.user_info_tv_name)).getText().toString());
        assertEquals("Baker", ((TextView) profile.findViewById(R.id.user_info_tv_profession)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_info_iv_gender).getVisibility());

        profile.findViewById(R.id.btn_msg_private).performClick();
        Activity chat = ServicesTesting.next();
        assertEquals(ConversationActivity.class, chat.getClass());
        ServicesTesting.waitForText(chat, "Paul");

        // Router is called directly with the logged-on user's own id, so the same route resolves
        // to the editor rather than the info screen.
        Router.open(RuntimeEnvironment.getApplication(), "zl://user/d?userId=" + me.id);
        assertEquals(MyProfileEditorActivity.class, ServicesTesting.next().getClass());
    }

    /** A profile that fails to load says so; a tap on the message loads it again. */
    @Test
    public void aFailedLoadIsRetriedOnTap() throws Exception {
        server = AppStart.start(ME);
        Account me = MyProfileEditorActivityTest.user(server, ME, "Mona");
        AppStart.logOn(ME);
        AppStart.forgetStarted();
        // One past the user's own id names an account that does not exist yet, so the load fails
        // and the error message shows.
        Activity profile = ServicesTesting.open("zl://user/d?userId=" + (me.id + 1));
        View message = ServicesTesting.waitForText(profile, profile.getString(R.string.load_data_error));

        // The account is created only after the failure; the assert below checks that it takes the
        // very id the screen asked for, so the retry finds it.
        server.part(CoreEndpoints.class).createAccount(PAUL, EncryptUtils.digestSHA256(AppStart.PASSWORD));
        Account paul = MyProfileEditorActivityTest.user(server, PAUL, "Paul");
        assertEquals(me.id + 1, paul.id);
        // a finger on the message's words
        SocialTesting.tapOn(profile, message);
        // The retry has succeeded once the name field reads the new nickname; the error layout
        // must then be hidden.
        StandIn.waitFor(() -> "Paul".equals(((TextView) profile.findViewById(R.id.user_info_tv_name)).getText().toString()));
        assertFalse(profile.findViewById(R.id.layout_msg).isShown());
    }
}
