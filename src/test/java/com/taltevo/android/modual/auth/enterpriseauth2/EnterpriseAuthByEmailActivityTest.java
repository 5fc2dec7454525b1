/*
 * Walks one account from the main screen's auth item through the addresses screen into joining a
 * company. The first way is by work email: an unknown domain shows a no-company message, while a
 * known domain lists the company, and tapping it sends a verification mail that the server logs.
 * The second way is a manual application through a company chooser and a form, ending on the
 * pending fragment. Between the two, status queries the server for the request state, expected to
 * be 1 both times. stop hands the server to MainTesting.stop.
 */
package com.taltevo.android.modual.auth.enterpriseauth2;

import android.app.Activity;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.modual.auth.enterpriseauth2.fragment.EnterpriseAuthVerifyingFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining a company from "my addresses": by the work email's domain, or by asking its manager; then pending. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAuthByEmailActivityTest {

    /**
     * Server account key, used for start, log-on, the profile and the requestor lookup in status.
     */
    private static final String PHONE = "13900000055";

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void byWorkEmailThenByManualApplication() throws Exception {
        server = AppStart.start(PHONE);
        Account account = server.part(CoreEndpoints.class).account(PHONE);
        account.profile.addProperty("nickName", "Zed");
        // A current community is set before log-on, so main does not first send the user to the
        // community chooser.
        account.currentCommunityId = 1002L;
        // openMain logs the phone on and returns the main screen; tapItem then taps the launchpad
        // item with that label.
        AppStart.tapItem(MainTesting.openMain(PHONE), "认证");
        Activity addresses = ServicesTesting.next();
        ServicesTesting.tap(addresses, addresses.getString(R.string.addresses_add_company));
        Activity byEmail = ServicesTesting.next();

        // A domain no company is known by yields the no-company message; only then is the
        // company's domain typed.
        AppStart.type(byEmail, R.id.et_email, "zed@nowhere.example");
        ServicesTesting.waitForText(byEmail, byEmail.getString(R.string.enterprise_auth_email_no_company));
        AppStart.type(byEmail, R.id.et_email, "zed@orion.example");
        ServicesTesting.tap(byEmail, "Orion Works");
        Activity sent = ServicesTesting.next();
        ServicesTesting.waitForText(sent, "zed@orion.example");
        // The server's log is the only sign the mail went out; the text names both address and
        // company.
        assertTrue(server.logLines().toString().contains("verification mail for zed@orion.example to join Orion Works"));
        // The state after the email step, checked against the manual step below, which leaves it
        // at 1 too.
        assertEquals(1, status());

        sent.findViewById(R.id.tv_manual_apply).performClick();
        Activity chooser = ServicesTesting.next();
        ((EditText) chooser.findViewById(R.id.et_keyword)).setText("orion");
        ServicesTesting.tap(chooser, "Orion Works");
        Activity application = ServicesTesting.next();
        AppStart.type(application, R.id.et_name, "Zed Zhou");
        AppStart.type(application, R.id.et_desc, "New in sales");
        // Submit is a menu item, clicked through the activity's shadow.
        shadowOf(application).clickMenuItem(R.id.menu_action_submit);
        Activity pending = ServicesTesting.next();
        // The pending screen learns which fragment to show from its fragmentName extra.
        assertEquals(EnterpriseAuthVerifyingFragment.class.getName(), pending.getIntent().getStringExtra("fragmentName"));
        ServicesTesting.waitForText(pending, "Orion Works");
        assertEquals(1, status());

        pending.findViewById(R.id.btn_confirm).performClick();
        // Confirming on the pending screen closes it and also the earlier mail-sent screen.
        StandIn.waitFor(() -> pending.isFinishing() && sent.isFinishing());
    }

    /** The state of Zed's application to the company, as the server tells it. */
    private int status() {
        // Calls /pm/getRequestInfo as this account for resource 5001 and the account's own uid,
        // and reads the status field as an int; a missing field throws.
        return SocialTesting.call(server, PHONE, "/pm/getRequestInfo", "resourceId", "5001",
                "requestorUid", String.valueOf(server.part(CoreEndpoints.class).account(PHONE).id)).get("status").getAsInt();
    }
}
