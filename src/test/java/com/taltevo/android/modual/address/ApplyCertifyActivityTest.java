/*
 * Runs the certification application for a community that has forms. The user, in community 1002,
 * opens the certification entry from the main screen and waits for the server to answer
 * listAuthForms. They then add a home address, which opens ApplyCertifyActivity, pick a form, and
 * fill in and submit Company. The server's recorded application must name the account as applicant
 * and hold the typed company.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.AddressEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Where the community has certification forms, "add a home address" applies through one of them. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCertifyActivityTest {

    /**
     * The only account that the server is started with.
     */
    private static final String PHONE = "13900000058";

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void applyThroughTheCommunitysForm() throws Exception {
        server = AppStart.start(PHONE);
        Account account = server.part(CoreEndpoints.class).account(PHONE);
        account.profile.addProperty("nickName", "Tess");
        // Changed on the server before the main screen opens, so the app's first load already sees
        // community 1002.
        account.currentCommunityId = 1002L;
        AppStart.tapItem(MainTesting.openMain(PHONE), "认证");
        Activity addresses = ServicesTesting.next();
        // Polls the server's log for a successful listAuthForms call, so the next tap comes only
        // after the forms are known.
        StandIn.waitFor(() -> server.logLines().stream().anyMatch(l -> l.endsWith("/ui/user/listAuthForms -> 200")));
        AppStart.idle();
        ServicesTesting.tap(addresses, "Add a home address");
        Activity forms = ServicesTesting.next();
        assertEquals(ApplyCertifyActivity.class, forms.getClass());
        ServicesTesting.tap(forms, "Tenant certification");
        Activity form = ServicesTesting.next();
        // Picking a form closes the form list.
        assertTrue(forms.isFinishing());

        OaTesting.input(form, "Company").setText("Orion Works");
        OaTesting.tapExactly(form, "提交");
        // A successful submit finishes the form screen.
        StandIn.waitFor(form::isFinishing);
        // Reads the first application the server recorded.
        JsonObject application = server.part(AddressEndpoints.class).certifications.get(0);
        assertEquals(account.id, application.get("applicant").getAsLong());
        // The value typed under the Company label is stored under the lowercase key "company".
        assertEquals("Orion Works", application.getAsJsonObject("values").get("company").getAsString());
    }
}
