/*
 * Asks the server, as Ben, for his groups and sends a message into the first one, so the chat is
 * in Ada's inbox when she logs on. From that chat the test goes through the member menu to the
 * group detail and its member list. It then checks that clicking a member starts the contact page
 * fragment.
 */
package com.taltevo.android.contacts.type;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.contacts.fragment.ContactInfoFragment;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From the company's group chat, its members are the company's contacts, each with a contact page. */
@RunWith(RobolectricTestRunner.class)
public class MessageContactsViewTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void companyChat_members() throws Exception {
        server = SocialTesting.start();
        // The first group Ben belongs to is taken as the company chat, and its id comes from the
        // response's id field.
        long group = SocialTesting.response(server, SocialTesting.BEN, "/group/listUserGroups").getAsJsonArray()
                .get(0).getAsJsonObject().get("id").getAsLong();
        SocialTesting.send(server, SocialTesting.BEN, "group", group, "standup at ten");
        SocialTesting.logOn(SocialTesting.ADA);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        SocialTesting.clickRow(inbox, "Orion Works");
        Activity chat = AppStart.showNext();
        shadowOf(chat).clickMenuItem(R.id.menu_conversation_member);
        Activity detail = AppStart.showNext();
        SocialTesting.waitForText(detail, "姓名");
        detail.findViewById(R.id.layout_groupchat_members).performClick();
        Activity members = AppStart.showNext();
        SocialTesting.waitForText(members, "Cai Chen");
        SocialTesting.clickRow(members, "Ben Baker");
        // The member row starts a host activity whose fragmentName extra names
        // ContactInfoFragment.
        assertEquals(ContactInfoFragment.class.getName(), shadowOf(members).getNextStartedActivity().getStringExtra("fragmentName"));
    }
}
