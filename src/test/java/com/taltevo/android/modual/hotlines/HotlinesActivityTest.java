/*
 * Opens the hotlines screen from the main launchpad and checks both contact actions. On the front
 * desk tab, the call icon on the desk's row starts a dial intent for its number. After tapping the
 * butler tab, the message icon on the butler's row opens a conversation whose config holds the
 * butler's account id on the server.
 */
package com.taltevo.android.modual.hotlines;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.AccountEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service hotlines of the user's community, one tab a subject: call a desk, message a butler. */
@RunWith(RobolectricTestRunner.class)
public class HotlinesActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void callTheDeskAndMessageTheButler() throws Exception {
        server = MainTesting.start();
        AppStart.tapItem(MainTesting.openMain(MainTesting.MIA), "Hotlines");
        Activity hotlines = ServicesTesting.next();

        // A name's grandparent is its row, so the call icon is looked up inside that row rather
        // than on the whole screen.
        ServicesTesting.tap(((View) ServicesTesting.waitForText(hotlines, "Front desk").getParent().getParent()).findViewById(R.id.img_call));
        // The dial intent is only recorded by the shadow application, not carried out.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075510001000", dial.getDataString());

        // Tapping the tab label switches to that subject's list, which then has to load before the
        // butler's name shows.
        ServicesTesting.tap(hotlines, "Personal butler");
        View butler = (View) ServicesTesting.waitForText(hotlines, "Lily Butler").getParent().getParent();
        butler.findViewById(R.id.img_msg).performClick();
        Activity chat = ServicesTesting.next();
        assertEquals(ConversationActivity.class, chat.getClass());
        // The server gives the account id of the staff member with that phone; the conversation
        // config must include it.
        long butlerId = server.part(AccountEndpoints.class).hotlineStaff("13800009002");
        String config = chat.getIntent().getStringExtra(ConversationActivity.KEY_CONFIG);
        // The config is the assertion message, so a failure prints it.
        assertTrue(config, config.contains(String.valueOf(butlerId)));
    }
}
