/*
 * Checks the city picker of the home-address editor. A new account on the StandInServer is given a
 * nickname and current community 1001. The address editor is then opened from the main screen's
 * entry, and the picker it starts for a result is shown by hand from the recorded intent. In the
 * picker, a keyword with no match must show the blank view, and a partial keyword must find Beacon
 * City. Tapping that city finishes the picker, and its result is handed to the editor, which must
 * show the city and an empty community.
 */
package com.taltevo.android.modual.region;

import android.app.Activity;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home address editor's city picker: a city that is not among the hot ones is found by keyword. */
@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {

    private static final String PHONE = "13900000060";

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void findACityByKeyword() throws Exception {
        server = AppStart.start(PHONE);
        // The server-side account is edited in place before the main screen is opened.
        Account account = server.part(CoreEndpoints.class).account(PHONE);
        account.profile.addProperty("nickName", "Ivo");
        account.currentCommunityId = 1001L;
        AppStart.tapItem(MainTesting.openMain(PHONE), "认证");
        Activity addresses = ServicesTesting.next();
        ServicesTesting.tap(addresses, "Add a home address");
        Activity editor = ServicesTesting.next();
        // Lets the editor start its picker; Robolectric only records that start, so the test
        // builds the picker itself from the recorded intent.
        AppStart.idle();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        Activity cities = AppStart.show(started.intent);
        ServicesTesting.waitForText(cities, "Riverside");

        // A keyword that matches no city must show the blank view.
        AppStart.type(cities, R.id.txt_search, "zzz");
        StandIn.waitFor(() -> cities.findViewById(R.id.blank).isShown());
        // A prefix of the city's name is enough to find it.
        AppStart.type(cities, R.id.txt_search, "beac");
        View results = cities.findViewById(R.id.list_search_result);
        StandIn.waitFor(() -> ServicesTesting.findText(results, "Beacon City") != null);
        ServicesTesting.tap(ServicesTesting.findText(results, "Beacon City"));
        // The picker's result is only read once the picker is finishing and has set it.
        StandIn.waitFor(cities::isFinishing);
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are delivered to the editor explicitly.
        shadowOf(editor).receiveResult(started.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        AppStart.idle();
        assertEquals("Beacon City", ((TextView) editor.findViewById(R.id.tv_city)).getText().toString());
        // Choosing a new city must leave the community field empty.
        assertTrue(((TextView) editor.findViewById(R.id.tv_community)).getText().toString().isEmpty());
    }
}
