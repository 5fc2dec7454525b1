/*
 * Creates an account for a newcomer on the server, files that account's request to join
 * organisation 5001 through the API, and only then logs Ada on, so the notice is waiting in her
 * inbox. The test follows the notice from the system messages to the application and agrees. It
 * then polls the server's contact list until the newcomer appears.
 */
package com.taltevo.android.contacts.enterprisecontact;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

/** A newcomer asks to join the company; the admin opens the notice and agrees, and the newcomer is a contact. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseMemberApplyHandleFragmentTest {

    private static final String DAN = "13900000004";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void applicationNotice_agree() throws Exception {
        server = SocialTesting.start();
        // The account gets the SHA-256 digest of AppStart's shared password.
        server.part(CoreEndpoints.class).createAccount(DAN, EncryptUtils.digestSHA256(AppStart.PASSWORD));
        SocialTesting.call(server, DAN, "/org/applyForEnterpriseContact", "organizationId", "5001",
                "contactName", "Dan Du", "contactDescription", "Sales intern");
        SocialTesting.logOn(SocialTesting.ADA);

        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        SocialTesting.clickRow(inbox, "系统消息");
        Activity notices = AppStart.showNext();
        SocialTesting.clickRow(notices, "加入公司申请");
        Activity application = AppStart.showNext();
        SocialTesting.waitForText(application, "Sales intern");
        application.findViewById(R.id.notice_apply_btn_agree).performClick();
        // The agreed label shows that the screen handled the click. The server's contact list is
        // then polled until it names Dan Du.
        SocialTesting.waitForText(application, "已同意");
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.ADA, "/ui/user/listContactsByScene",
                "organizationId", "5001").toString().contains("Dan Du"));
    }
}
