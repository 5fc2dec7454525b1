/*
 * Opens the new-chat picker from the inbox menu as Ada, clicks Ada, Ben, and Cai twice, then
 * confirms. The result is a JSON list of contacts in the picker's result intent. Its one entry
 * must be Ben, since Ada can't pick herself and Cai's second click drops her again. Handing the
 * result back to the inbox then starts the conversation screen.
 */
package com.taltevo.android.contacts.groups;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picker a new chat opens: the user can't pick herself; a contact picked twice is dropped again. */
@RunWith(RobolectricTestRunner.class)
public class ContactsMultiChooseActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void pick_unpick_confirm() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        shadowOf(inbox).clickMenuItem(R.id.menu_option_msg_new);
        ShadowActivity.IntentForResult picking = shadowOf(inbox).getNextStartedActivityForResult();
        Activity picker = AppStart.show(picking.intent);
        SocialTesting.waitForExact(picker, "Cai Chen");
        Screen.save(picker.getWindow().getDecorView(), new File("target/contacts-picker.png"));
        SocialTesting.clickRow(picker, "Ada Admin");
        SocialTesting.clickRow(picker, "Ben Baker");
        SocialTesting.clickRow(picker, "Cai Chen");
        // The second click on Cai undoes the first, which leaves only Ben picked.
        SocialTesting.clickRow(picker, "Cai Chen");
        // the 确定(n) button beside the picked avatars
        View avatars = picker.findViewById(R.id.container_layout);
        View confirm = picker.findViewById(R.id.tv_confirm);
        // The confirm button's top must lie above the bottom of the avatars strip, so it sits
        // beside the picked avatars rather than below them.
        assertTrue(Screen.top(confirm) < Screen.top(avatars) + avatars.getHeight());
        SocialTesting.tapOn(picker, confirm);

        SocialTesting.handBack(inbox, picking, picker);
        // The picked list is decoded with Gson into a Contact array, and Ben's user id is looked
        // up on the server for the comparison.
        Contact[] picked = GsonHelper.fromJson(shadowOf(picker).getResultIntent()
                .getStringExtra(ContactsMultiChooseActivity.KEY_CONTACT_CHOOSE_LIST), Contact[].class);
        assertEquals(1, picked.length);
        assertEquals(SocialTesting.uid(server, SocialTesting.BEN), picked[0].getUserId().longValue());
        assertEquals(ConversationActivity.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
    }
}
