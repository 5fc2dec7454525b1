/*
 * Opens a contact's page from the contacts screen and checks the intents its buttons start: a dial
 * with Ben's full number, an insert into the phone's contacts, and the conversation screen. The
 * second test has Ada turn on protection for Cai in the edit form. It then logs Ben on, who sees a
 * privacy note instead of Cai's masked number and no send button. Started intents are read from
 * the application's shadow in the order they were started.
 */
package com.taltevo.android.contacts.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A contact's page: dial, save to the phone's contacts, send a message; a protected contact's numbers only for admins. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void dial_saveToPhone_message() throws Exception {
        server = SocialTesting.start();
        Application app = RuntimeEnvironment.getApplication();
        // Both contacts permissions are granted up front for the save-to-phone step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        SocialTesting.logOn(SocialTesting.ADA);
        Activity contacts = SocialTesting.item("通讯录");
        SocialTesting.clickRow(contacts, "Ben Baker");
        Activity info = AppStart.showNext();
        SocialTesting.waitForText(info, "139****0002");

        info.findViewById(R.id.linear_phone).performClick();
        SocialTesting.chooseInDialog("拨号");
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the full number, not the masked one shown on the page.
        assertEquals("tel:" + SocialTesting.BEN, dial.getDataString());

        // Waits until the phone row can be tapped again before its dialog is opened a second time.
        Guards.waitForTap(info.findViewById(R.id.linear_phone));
        info.findViewById(R.id.linear_phone).performClick();
        View[] save = new View[1];
        // The lambda keeps the found view in a one-element array so it can still be used after the
        // wait; the wait lasts until the dialog shows that option.
        StandIn.waitFor(() -> (save[0] = SocialTesting.exact(Screen.dialog().getWindow().getDecorView(), "添加到手机通讯录")) != null);
        Guards.waitForTap(save[0]);
        SocialTesting.chooseInDialog("添加到手机通讯录");
        SocialTesting.chooseInDialog("创建新联系人");
        // Choosing to create a new contact starts an insert intent.
        assertEquals(Intent.ACTION_INSERT, shadowOf(app).getNextStartedActivity().getAction());

        info.findViewById(R.id.tv_send_message).performClick();
        assertEquals(ConversationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aContactTheAdminProtects_isHiddenFromOtherMembers() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity contacts = SocialTesting.item("通讯录");
        SocialTesting.clickRow(contacts, "Cai Chen");
        Activity info = AppStart.showNext();
        SocialTesting.waitForText(info, "139****0003");
        // Admins get the edit item, so the test waits until it shows before clicking it.
        StandIn.waitFor(() -> shadowOf(info).getOptionsMenu().findItem(R.id.menu_action_edit).isVisible());
        shadowOf(info).clickMenuItem(R.id.menu_action_edit);
        ShadowActivity.IntentForResult editing = shadowOf(info).getNextStartedActivityForResult();
        Activity edit = AppStart.show(editing.intent);
        SocialTesting.waitForText(edit, "Sales");
        // Flips the protection switch for Cai, then saves with the edit item.
        edit.findViewById(R.id.switch_private_protected).performClick();
        shadowOf(edit).clickMenuItem(R.id.menu_action_edit);
        SocialTesting.handBack(info, editing, edit);
        SocialTesting.waitForText(info, "139****0003");

        // Logging on as Ben, a member without admin rights, shows the protected contact from the
        // other side.
        SocialTesting.logOn(SocialTesting.BEN);
        Activity seen = SocialTesting.item("通讯录");
        SocialTesting.clickRow(seen, "Cai Chen");
        Activity hidden = AppStart.showNext();
        SocialTesting.waitForText(hidden, "隐私保护中");
        // Ben is shown neither the masked number nor the send-message button.
        assertNull(SocialTesting.findText(hidden.getWindow().getDecorView(), "139****0003"));
        assertFalse(hidden.findViewById(R.id.tv_send_message).isShown());
    }
}
