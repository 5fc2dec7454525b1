/*
 * Drives the contacts screen's admin management as the super admin: Ben is added as an admin, then
 * removed, and then the role is transferred to Cai. The test then checks the server's admin flags
 * for both users. Each screen that is opened for a result is shown from the intent its caller
 * started, and its result is handed back to that caller, so the steps follow the app's own order.
 * A second test checks that leaving the admin list reports RESULT_OK. The server is started inside
 * each test and stopped after it.
 */
package com.taltevo.android.contacts.activity;

import android.app.Activity;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The super admin makes Ben an admin, takes it back, then hands the role over to Cai. */
@RunWith(RobolectricTestRunner.class)
public class AdminManageActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void add_delete_transfer() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity contacts = SocialTesting.item("通讯录");
        SocialTesting.waitForText(contacts, "Ben Baker");
        shadowOf(contacts).clickMenuItem(R.id.menu_manage_admin);
        Activity admins = AppStart.show(shadowOf(contacts).getNextStartedActivityForResult().intent);
        SocialTesting.waitForText(admins, "Ada Admin");

        shadowOf(admins).clickMenuItem(R.id.menu_action_add);
        ShadowActivity.IntentForResult adding = shadowOf(admins).getNextStartedActivityForResult();
        Activity picker = AppStart.show(adding.intent);
        SocialTesting.clickRow(picker, "Ben Baker");
        picker.findViewById(R.id.tv_confirm).performClick();
        // Hands the picker's choice back to the admin list, which then shows Ben.
        SocialTesting.handBack(admins, adding, picker);
        View ben = SocialTesting.waitForText(admins, "Ben Baker");

        // The trash icon sits in an ancestor of the text view holding the name, so the loop climbs
        // parents until one of them holds the icon.
        while (ben.findViewById(R.id.iv_trash) == null) {
            ben = (View) ben.getParent();
        }
        ben.findViewById(R.id.iv_trash).performClick();
        SocialTesting.chooseInDialog("删除");
        // The deletion counts as done only once Ben's name has left the list.
        StandIn.waitFor(() -> SocialTesting.findText(admins.getWindow().getDecorView(), "Ben Baker") == null);

        admins.findViewById(R.id.tv_trans).performClick();
        ShadowActivity.IntentForResult transferring = shadowOf(admins).getNextStartedActivityForResult();
        Activity transfer = AppStart.show(transferring.intent);
        SocialTesting.clickRow(transfer, "Cai Chen");
        SocialTesting.chooseInDialog("移交");
        SocialTesting.handBack(admins, transferring, transfer);
        // After the transfer the admin screen finishes, and the server calls below confirm that
        // Cai now holds the admin flag for organisation 5001 and Ada does not.
        assertTrue(admins.isFinishing());
        assertEquals(1, SocialTesting.call(server, SocialTesting.CAI, "/ui/user/checkContactAdmin", "organizationId", "5001").get("isAdmin").getAsInt());
        assertEquals(0, SocialTesting.call(server, SocialTesting.ADA, "/ui/user/checkContactAdmin", "organizationId", "5001").get("isAdmin").getAsInt());
    }

    /** Leaving with the back key tells the contacts to load again (admins may have changed). */
    @Test
    public void back_reportsOk() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity contacts = SocialTesting.item("通讯录");
        shadowOf(contacts).clickMenuItem(R.id.menu_manage_admin);
        Activity admins = AppStart.show(shadowOf(contacts).getNextStartedActivityForResult().intent);
        SocialTesting.waitForText(admins, "Ada Admin");
        admins.onBackPressed();
        assertTrue(admins.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(admins).getResultCode());
    }
}
