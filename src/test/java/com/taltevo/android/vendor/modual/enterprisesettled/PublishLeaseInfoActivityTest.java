/*
 * Checks publishing and managing lease listings in the settle-in screens, run against a
 * StandInServer through Robolectric. ADA is the one who can publish here: publishing a space,
 * editing and withdrawing a listing, and handling viewing requests. CAI books viewings and renews
 * a lease. Tests switch users within one run with ServicesTesting.logOn, and each user reopens
 * "Settle in" to get a fresh screen. Results are checked against the server's forRent and
 * applications maps and against its log of answered calls.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;
import android.widget.CheckBox;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServicesEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lease issuer publishes a space, sees the viewing requests and marks one resided in, edits
 * and withdraws a listing; a company renews its lease. Only issuers publish, and only whole listings.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishLeaseInfoActivityTest {

    /**
     * Assigned at the start of each test so the After method stops the server that test used.
     */
    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void publishEditAndHandleViewings() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity settle = ServicesTesting.item("Settle in");
        ServicesTesting.tap(settle, "招租信息");
        // The publish entry exists only for an issuer; CAI's screen lacks it (see the last test).
        settle.findViewById(R.id.publish_lease_info_container).performClick();
        Activity publish = ServicesTesting.next();
        publish.findViewById(R.id.building_container).performClick();
        Activity buildings = ServicesTesting.next();
        ServicesTesting.tap(buildings, "Tower 2");
        Activity apartments = ServicesTesting.next();
        ServicesTesting.tap(apartments, "0801");
        // Results go back innermost first: the apartment picker reports to the building list,
        // which then reports the building and apartment to the publish form.
        ServicesTesting.returnResult(buildings, apartments);
        ServicesTesting.returnResult(publish, buildings);
        publish.findViewById(R.id.tv_detail).performClick();
        Activity editor = ServicesTesting.next();
        AppStart.type(editor, R.id.et_desc, "Quiet corner office.");
        // The editor's done menu item sets the result that is handed to the publish form on the
        // next line.
        shadowOf(editor).clickMenuItem(R.id.menu_lease_detail_done);
        ServicesTesting.returnResult(publish, editor);
        // Marks the listing as for rent, which the rent amount below belongs to.
        publish.findViewById(R.id.cb_rent).performClick();
        AppStart.type(publish, R.id.et_rent_amount, "5000");
        AppStart.type(publish, R.id.et_contacts, "Ada");
        AppStart.type(publish, R.id.et_contact_phone, "13900000001");
        publish.findViewById(R.id.tv_publish).performClick();
        Activity created = ServicesTesting.next();
        ServicesTesting.waitForText(created, "Quiet corner office.");
        // The server starts with two listings (the last test finds two after a refused publish),
        // so three means this one was added.
        assertEquals(3, server.part(ServicesEndpoints.class).forRent.size());

        // a company books a viewing; the issuer marks it resided in
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity list = ServicesTesting.item("Settle in");
        ServicesTesting.tap(list, "招租信息");
        ServicesTesting.tap(list, "0801");
        Activity space = ServicesTesting.next();
        ServicesTesting.tap(space, "预约看房");
        Activity booking = ServicesTesting.next();
        // A viewing booking uses the same application form as settling in.
        assertTrue(booking instanceof SettleApplyActivity);
        ServicesTesting.tap(booking, "提交申请");
        StandIn.waitFor(booking::isFinishing);

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity issuer = ServicesTesting.item("Settle in");
        ServicesTesting.waitForText(issuer, "Tech Park");
        // The record menu item lists the viewing requests for the issuer's listings.
        shadowOf(issuer).clickMenuItem(R.id.action_record);
        Activity records = ServicesTesting.next();
        ServicesTesting.tap(records, "0801");
        Activity record = ServicesTesting.next();
        record.findViewById(R.id.cb_status).performClick();
        // Checking the box sets the application's status on the server to 2.
        StandIn.waitFor(() -> server.part(ServicesEndpoints.class).applications.values().iterator().next()
                .get("status").getAsInt() == 2);
        // a second tap takes it back; once its answer is in, the box and the entry stay that way
        StandIn.waitFor(() -> answers(server, "listEnterpriseApplyEntry") == 2);
        record.findViewById(R.id.cb_status).performClick();
        StandIn.waitFor(() -> answers(server, "listEnterpriseApplyEntry") == 3);
        // After the third list answer the box must stay unchecked and not be set again from older
        // data.
        assertFalse(((CheckBox) record.findViewById(R.id.cb_status)).isChecked());
        // Unchecking puts the status back to 1.
        assertEquals(1, server.part(ServicesEndpoints.class).applications.values().iterator().next()
                .get("status").getAsInt());
        // One update for each tap: 2, then back to 1.
        assertEquals(2, answers(server, "updateApplyEntryStatus"));
    }

    /** How many calls of the api the stand-in has answered. */
    private static long answers(StandInServer server, String api) {
        // Counts log lines of calls the server answered with 200; a call that failed is not
        // counted.
        return server.logLines().stream().filter(line -> line.contains(api + " -> 200")).count();
    }

    @Test
    public void renewTheCompanysLease() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity settle = ServicesTesting.item("Settle in");
        ServicesTesting.waitForText(settle, "Tech Park");
        // CAI's company has a single contract, so the renewal form opens without a contract list.
        shadowOf(settle).clickMenuItem(R.id.action_settle_relet);
        // one contract: its renewal form opens at once
        Activity relet = ServicesTesting.next();
        ServicesTesting.waitForText(relet, "TP-2019-001");
        ServicesTesting.tap(relet, "提交申请");
        StandIn.waitFor(relet::isFinishing);
        // The renewal is stored as an application with source type "renew".
        assertEquals("renew", server.part(ServicesEndpoints.class).applications.values().iterator().next()
                .get("sourceType").getAsString());
    }

    @Test
    public void editThenWithdrawAListing() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity settle = ServicesTesting.item("Settle in");
        ServicesTesting.tap(settle, "招租信息");
        ServicesTesting.tap(settle, "1201");
        Activity space = ServicesTesting.next();
        // the edit and withdraw items are there once the server says the user is an issuer
        RoboMenu menu = new RoboMenu(space);
        // The menu is built from the server's answer, so the wait rebuilds it into a RoboMenu
        // until the edit item appears.
        StandIn.waitFor(() -> {
            // Clearing first keeps items from an earlier attempt from staying in the menu, so
            // findItem sees only the latest build.
            menu.clear();
            space.onCreateOptionsMenu(menu);
            return menu.findItem(R.id.menu_lease_edit) != null;
        });
        shadowOf(space).clickMenuItem(R.id.menu_lease_edit);
        Activity edit = ServicesTesting.next();
        AppStart.type(edit, R.id.et_rent_amount, "9500");
        edit.findViewById(R.id.tv_publish).performClick();
        StandIn.waitFor(edit::isFinishing);
        // Hands the edit screen's result to the space page, which then shows the new rent.
        ServicesTesting.returnResult(space, edit);
        ServicesTesting.waitForText(space, "9500");
        // The stored listing with key 301 now has the rent typed into the edit form.
        assertEquals(9500, server.part(ServicesEndpoints.class).forRent.get(301L).get("rentAmount").getAsInt());

        shadowOf(space).clickMenuItem(R.id.menu_lease_delete);
        // Withdrawing closes the space page, and the listing then leaves the settle list and the
        // server's map.
        StandIn.waitFor(space::isFinishing);
        StandIn.waitFor(() -> !ServicesTesting.shows(settle, "1201"));
        assertFalse(server.part(ServicesEndpoints.class).forRent.containsKey(301L));
    }

    @Test
    public void onlyIssuersPublishAndAnIncompleteListingIsNotSent() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity settle = ServicesTesting.item("Settle in");
        ServicesTesting.tap(settle, "招租信息");
        ServicesTesting.waitForText(settle, "1201");
        // For a user who is not an issuer the publish entry is not in the layout, so findViewById
        // returns null.
        assertNull(settle.findViewById(R.id.publish_lease_info_container));

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity issuer = ServicesTesting.item("Settle in");
        ServicesTesting.tap(issuer, "招租信息");
        issuer.findViewById(R.id.publish_lease_info_container).performClick();
        Activity publish = ServicesTesting.next();
        AppStart.type(publish, R.id.et_rent_amount, "5000");
        publish.findViewById(R.id.tv_publish).performClick();
        // Lets the click's handling run so its toast is the latest one.
        AppStart.idle();
        // No building was picked, so the form is refused with "招租楼栋不可为空".
        assertEquals("招租楼栋不可为空", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // The form stays open, and the count stays at the two listings the server starts with, so
        // nothing was sent.
        assertEquals(2, server.part(ServicesEndpoints.class).forRent.size());
    }
}
