/*
 * Checks the maker zone, opened from the launchpad's "Maker" entry as CAI against a StandInServer.
 * The test applies to settle in through the shared application form and checks the source type the
 * server stored. It then switches to the zone's exchange hall and forum tabs and waits for their
 * content to load.
 */
package com.taltevo.android.vendor.modual.hackerspace;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServicesEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The maker zone: its settle-in page and applying, its exchange hall tab and its forum's event posts. */
@RunWith(RobolectricTestRunner.class)
public class HackerSpaceActivityTest {

    /**
     * Assigned by the test so the After method stops its server.
     */
    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void makerZoneSettleInAndHall() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity zone = ServicesTesting.item("Maker");
        ServicesTesting.waitForText(zone, "Desks, mentors and a workshop for new teams.");
        ServicesTesting.tap(zone, "申请入驻");
        Activity apply = ServicesTesting.next();
        assertTrue(apply instanceof SettleApplyActivity);
        AppStart.type(apply, R.id.et_name, "Cai Chen");
        // The area field holds the amount asked for; here it is 2.
        AppStart.type(apply, R.id.et_area_needs, "2");
        ServicesTesting.tap(apply, "提交申请");
        StandIn.waitFor(apply::isFinishing);
        // The one application in this test is recorded with source type "market_zone", the maker
        // zone's kind of source.
        assertEquals("market_zone", server.part(ServicesEndpoints.class).applications.values().iterator().next()
                .get("sourceType").getAsString());

        // The zone activity is still open after the form closes, so its tabs are tapped on the
        // same activity.
        ServicesTesting.tap(zone, "交流大厅");
        ServicesTesting.waitForText(zone, "Morning Run");
        // the forum's event post shows the event's time and place
        ServicesTesting.tap(zone, "论坛");
        // The leading space is part of the text the event post must show.
        ServicesTesting.waitForText(zone, " Lake gate");
    }
}
