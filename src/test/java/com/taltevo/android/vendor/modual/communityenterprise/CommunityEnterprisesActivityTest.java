/*
 * Logs on as ServicesTesting.CAI and opens the "Enterprises" list. The first test filters by
 * "Tower 1" through a chooser returned with returnResult, then dials from "Orion Works"' detail.
 * The second makes the detail request throw, waits for "加载失败", restores the saved handler, and
 * taps the failed view to reload. The third picks "all" again so the list loads twice, then
 * searches, presses back, and counts the list rows.
 */
package com.taltevo.android.vendor.modual.communityenterprise;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.SearchHintBar;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The park's enterprises, filtered by building, and one enterprise's detail. */
@RunWith(RobolectricTestRunner.class)
public class CommunityEnterprisesActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void enterprisesByBuildingThenDetail() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity list = ServicesTesting.item("Enterprises");
        ServicesTesting.waitForText(list, "Bluebird Design");
        shadowOf(list).clickMenuItem(R.id.action_filter);
        Activity buildings = ServicesTesting.next();
        ServicesTesting.tap(buildings, "Tower 1");
        // "Bluebird Design" disappears once the "Tower 1" result reaches the list, showing that it
        // is not in that building.
        ServicesTesting.returnResult(list, buildings);
        StandIn.waitFor(() ->
                ServicesTesting.findText(list.getWindow().getDecorView(), "Bluebird Design") == null);

        ServicesTesting.tap(list, "Orion Works");
        Activity detail = ServicesTesting.next();
        ServicesTesting.waitForText(detail, "Tower 1, 15F");
        detail.findViewById(R.id.tv_call).performClick();
        // The call button must start an ACTION_DIAL intent, read as the next activity started on
        // the application.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    /** A detail the server fails to give shows the failed state; a tap on it loads the detail again. */
    @Test
    public void failedDetailOffersARetry() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // The working handler is saved before being replaced by one that throws, then put back
        // before the retry, so the tap on the failed view can load the real detail.
        StandInServer.Handler details = server.handler("/org/getOrganizationDetailById");
        server.on("/org/getOrganizationDetailById", c -> {
            throw new IllegalStateException("server down");
        });
        Activity list = ServicesTesting.item("Enterprises");
        ServicesTesting.tap(list, "Orion Works");
        Activity detail = ServicesTesting.next();
        View retry = ServicesTesting.waitForText(detail, "加载失败");
        server.on("/org/getOrganizationDetailById", details);
        ServicesTesting.tap(retry);
        ServicesTesting.waitForText(detail, "Tower 1, 15F");
    }

    @Test
    public void backClosesTheSearchAndShowsEveryEnterpriseOnce() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity list = ServicesTesting.item("Enterprises");
        ServicesTesting.waitForText(list, "Bluebird Design");
        // "all" chosen again loads the full list a second time
        shadowOf(list).clickMenuItem(R.id.action_filter);
        Activity buildings = ServicesTesting.next();
        ServicesTesting.tap(buildings, list.getString(R.string.all));
        ServicesTesting.returnResult(list, buildings);
        // Two "listEnterprisesAbstract -> 200" lines mean the first load plus the reload after
        // "all" was chosen.
        StandIn.waitFor(() -> server.logLines().stream().filter(l -> l.contains("listEnterprisesAbstract -> 200")).count() == 2);
        AppStart.idle();

        SocialTesting.find(list, SearchHintBar.class).performClick();
        ((EditText) list.findViewById(R.id.search_src_text)).setText("Orion");
        StandIn.waitFor(() -> !ServicesTesting.shows(list, "Bluebird Design"));
        // Back must close the search and leave the activity open, bringing back the full list.
        list.onBackPressed();
        AppStart.idle();
        assertFalse(list.isFinishing());
        // With two enterprises the expected count is 1 + 2 × 2 = 5. If the second load had
        // appended its rows rather than replaced them, the count would be higher.
        ServicesTesting.waitForText(list, "Bluebird Design");
        // the search bar, then a letter and a row for each of the two enterprises
        assertEquals(5, ((ListView) list.findViewById(R.id.list)).getCount());
    }
}
