/*
 * Tests LocateActivity, the community picker. The first test goes through certification to the
 * address editor for an account with a known region. There it runs the picker the editor started
 * for a result through the nearby list and two searches, and hands the pick back to the editor.
 * The second renames community 1001 so that its name holds a comma and starts the picker twice
 * with city extras. It checks that the second run lists the first pick as the last recent entry.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Claiming a home when the user's city is known but not the community: the nearby communities, or a search, give it. */
@RunWith(RobolectricTestRunner.class)
public class LocateActivityTest {

    private static final String PHONE = "13900000057";

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void nearbyThenSearchGiveTheCommunityToTheEditor() throws Exception {
        server = AppStart.start(PHONE);
        Account account = server.part(CoreEndpoints.class).account(PHONE);
        account.profile.addProperty("nickName", "Uma");
        // Region id 10 and its name make the city known, so the editor shows "Riverside" as its
        // city.
        account.profile.addProperty("regionId", 10);
        account.profile.addProperty("regionName", "Riverside");
        // The phone's position is what the nearby communities are looked up from.
        ServicesTesting.phoneAt(22.541, 113.951);

        account.currentCommunityId = 1001L;
        AppStart.tapItem(MainTesting.openMain(PHONE), "认证");
        Activity addresses = ServicesTesting.next();
        ServicesTesting.tap(addresses, "Add a home address");
        Activity editor = ServicesTesting.next();
        assertEquals("Riverside", ((TextView) editor.findViewById(R.id.tv_city)).getText().toString());

        // With the city known, the editor itself starts LocateActivity for a result, and this
        // takes that request.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LocateActivity.class.getName(), started.intent.getComponent().getClassName());
        // The started intent is shown by hand and its result handed back below.
        Activity locate = AppStart.show(started.intent);
        ServicesTesting.waitForText(locate, "Garden Court");
        AppStart.type(locate, R.id.txt_search, "tech");
        // The result for "tech" reads as the search_blank_start string followed by the query.
        ServicesTesting.waitForText(locate, locate.getString(R.string.search_blank_start) + "tech");
        // Typing again replaces the query, so "garden" brings Garden Court back.
        AppStart.type(locate, R.id.txt_search, "garden");
        ServicesTesting.tap(locate, "Garden Court");
        StandIn.waitFor(locate::isFinishing);
        // Passes the picker's result code and intent to the editor as the answer to its request.
        shadowOf(editor).receiveResult(started.intent, shadowOf(locate).getResultCode(), shadowOf(locate).getResultIntent());
        AppStart.idle();
        assertEquals("Garden Court", ((TextView) editor.findViewById(R.id.tv_community)).getText().toString());
    }

    /** A community whose name holds a comma is picked from the nearby list; the screen opens again after that and lists it as recent. */
    @Test
    public void communityNamedWithACommaIsPickedTwice() throws Exception {
        server = AppStart.start(PHONE);
        server.part(CoreEndpoints.class).communities().get(1001L).addProperty("name", "Garden Court, North");
        Account account = server.part(CoreEndpoints.class).account(PHONE);
        account.profile.addProperty("nickName", "Uma");
        // Community 1002 is current, which is not the renamed 1001.
        account.currentCommunityId = 1002L;
        ServicesTesting.phoneAt(22.541, 113.951);
        MainTesting.openMain(PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocateActivity.class)
                .putExtra(LocateActivity.KEY_CITY_ID, 10L).putExtra(LocateActivity.KEY_CITY_NAME, "Riverside");
        for (int i = 0; i < 2; i++) {
            Activity locate = AppStart.show(intent);
            // Read before the tap, so on the second pass it holds only the first pass's pick.
            ListAdapter recent = ((ListView) locate.findViewById(R.id.list_history)).getAdapter();
            if (i == 1) {
                // A recent entry is the community name followed by the city in parentheses:
                // "Garden Court, North" + "(Riverside)"; the comma does not split it.
                assertEquals("Garden Court, North(Riverside)", recent.getItem(recent.getCount() - 1));
            }
            ServicesTesting.tap(locate, "Garden Court, North");
            StandIn.waitFor(locate::isFinishing);
        }
    }
}
