package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.ComboType;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServicesEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The park's lease projects and spaces for rent: a project's detail and its settle-in
 * application, a space's detail and booking a viewing; the filters of both lists; settling in a building
 * chosen from the building list.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSettledBaseActivityTest {

    /**
     * Assigned by each test so the After method can stop the server that test started.
     */
    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void projectsAndSpacesThenApplyAndBook() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // Opens the launchpad's "Settle in" entry; the projects and spaces tabs below are reached
        // from this activity.
        Activity settle = ServicesTesting.item("Settle in");
        tapOnTab(settle, "园区介绍", "Tech Park");
        Activity project = ServicesTesting.next();
        ServicesTesting.waitForText(project, "Offices from 50 to 2000 square metres.");
        ServicesTesting.tap(project, "申请入驻");
        Activity apply = ServicesTesting.next();
        assertTrue(apply instanceof SettleApplyActivity);
        AppStart.type(apply, R.id.et_name, "Cai Chen");
        AppStart.type(apply, R.id.et_area_needs, "200");
        ServicesTesting.tap(apply, "提交申请");
        // The form closes itself once the server accepts it, so finishing shows the application
        // was sent.
        StandIn.waitFor(apply::isFinishing);

        tapOnTab(settle, "招租信息", "1201");
        Activity space = ServicesTesting.next();
        ServicesTesting.waitForText(space, "South facing, furnished.");
        ServicesTesting.waitForText(space, "9000");
        ServicesTesting.tap(space, "预约看房");
        Activity booking = ServicesTesting.next();
        ServicesTesting.waitForText(booking, "1201");
        ServicesTesting.tap(booking, "提交申请");
        StandIn.waitFor(booking::isFinishing);
        // One settle-in application and one viewing booking; both are stored in the same
        // applications map.
        assertEquals(2, server.part(ServicesEndpoints.class).applications.size());
    }

    /** The main screen's settle-in tab shows the park introduction when the operator's display orders name it. */
    @Test
    public void mainScreenTabShowsTheParkIntroduction() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        MainActivity main = ServicesTesting.main();
        // commitNow adds the fragment synchronously, so its tabs exist before the taps that
        // follow.
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ComboType.ENTERPRISE_SETTLED.getNewInstance()).commitNow();
        ServicesTesting.tap(main, "园区介绍");
        ServicesTesting.tap(main, "Tech Park");
        ServicesTesting.waitForText(ServicesTesting.next(), "Offices from 50 to 2000 square metres.");
    }

    /** Taps the tab, then the text on the page the tab shows. */
    private static void tapOnTab(Activity settle, String tab, String text) {
        ServicesTesting.tap(settle, tab);
        // The settle activity has a pager; its current page is the one the tapped tab switched to.
        ViewPager pager = SocialTesting.find(settle, ViewPager.class);
        // A lambda may only capture effectively final locals, so the found view is passed out
        // through this one-slot array.
        View[] found = new View[1];
        // Searches only the view of the fragment at the pager's current item, so the same text on
        // a page that is not shown does not match; the wait repeats until the page's data has
        // loaded.
        StandIn.waitFor(() -> (found[0] = ServicesTesting.findText(((FragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView(), text)) != null);
        ServicesTesting.tap(found[0]);
    }

    /**
     * Returns the content of the popup shown most recently anywhere in the application, so call it
     * after the tap that opens the wanted popup.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void filtersNarrowProjectsAndSpaces() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity settle = ServicesTesting.item("Settle in");
        // The project list has loaded before any filter is touched.
        ServicesTesting.waitForText(settle, "Garden Court Offices");
        // districts only within a chosen city
        ServicesTesting.tap(settle.findViewById(R.id.area_filter_container));
        // With no city chosen, the district filter shows only this toast and opens no popup.
        assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        ServicesTesting.tap(settle.findViewById(R.id.city_filter_container));
        // Choosing a city makes the server load that city's districts for the district filter.
        ServicesTesting.tap(ServicesTesting.findText(popup(), "Riverside"));
        // the city's districts arrive, then one is picked (a second tap on the filter within 200 ms is ignored)
        Guards.waitForTap(settle.findViewById(R.id.area_filter_container));
        ServicesTesting.tap(settle.findViewById(R.id.area_filter_container));
        // The districts come from the server, so the wait repeats until "Old Town" appears in the
        // popup.
        StandIn.waitFor(() -> ServicesTesting.findText(popup(), "Old Town") != null);
        ServicesTesting.tap(ServicesTesting.findText(popup(), "Old Town"));
        // "Garden Court Offices" was already shown before filtering, so waiting for it alone would
        // pass on the old list; waiting for "Tech Park" to go proves the filtered list has
        // arrived.
        StandIn.waitFor(() -> !ServicesTesting.shows(settle, "Tech Park"));
        ServicesTesting.waitForText(settle, "Garden Court Offices");

        ServicesTesting.tap(settle, "招租信息");
        ServicesTesting.waitForText(settle, "1201");
        ServicesTesting.tap(settle.findViewById(R.id.filter_container));
        // This view is kept and reused after the filter is opened again below, so the test relies
        // on the filter showing the same content each time.
        View filter = popup();
        ((EditText) filter.findViewById(R.id.et_minimum_area)).setText("200");
        filter.findViewById(R.id.tv_submit).performClick();
        // A minimum area of 200 removes 1201 and leaves 1502.
        StandIn.waitFor(() -> !ServicesTesting.shows(settle, "1201"));
        ServicesTesting.waitForText(settle, "1502");

        // only spaces for rent: the one for sale goes, the smaller one for rent comes back
        Guards.waitForTap(settle.findViewById(R.id.filter_container));
        ServicesTesting.tap(settle.findViewById(R.id.filter_container));
        // Reset clears the minimum area of 200, and the rent box then limits the list to spaces
        // for rent.
        filter.findViewById(R.id.tv_reset).performClick();
        filter.findViewById(R.id.cb_rent).performClick();
        // Submit was clicked a moment ago, so wait until its guard accepts taps again; otherwise
        // this click would be dropped.
        Guards.waitForTap(filter.findViewById(R.id.tv_submit));
        filter.findViewById(R.id.tv_submit).performClick();
        StandIn.waitFor(() -> !ServicesTesting.shows(settle, "1502"));
        ServicesTesting.waitForText(settle, "1201");
    }

    @Test
    public void stationCountsAndALonePointInTheFilter() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // The link opens the settle screen directly with rentType office_cubicle, whose spaces are
        // counted in workstations ("个工位").
        Activity settle = ServicesTesting.open("zl://park-service/settle?rentType=office_cubicle&categoryId=0");
        ServicesTesting.tap(settle, "招租信息");
        ServicesTesting.waitForText(settle, "120个工位");
        // a lone decimal point sets no bound: the list comes back whole
        ServicesTesting.tap(settle.findViewById(R.id.filter_container));
        ((EditText) popup().findViewById(R.id.et_minimum_area)).setText(".");
        popup().findViewById(R.id.tv_submit).performClick();
        ServicesTesting.waitForText(settle, "120个工位");
        // Both entries are still there, so no minimum area was applied.
        ServicesTesting.waitForText(settle, "300个工位");
    }

    @Test
    public void settleInABuildingFromTheBuildingList() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // communityId and categoryId come from the link's query, as in the link above.
        Activity buildings = ServicesTesting.open("zl://park-service/settle-building-list?communityId=1002&categoryId=0");
        ServicesTesting.tap(buildings, "Tower 2");
        Activity apply = ServicesTesting.next();
        assertTrue(apply instanceof SettleApplyActivity);
        AppStart.type(apply, R.id.et_name, "Cai Chen");
        AppStart.type(apply, R.id.et_area_needs, "80");
        ServicesTesting.tap(apply, "提交申请");
        StandIn.waitFor(apply::isFinishing);
        // Only one application has been submitted in this test, so the first value is this
        // building's.
        JsonObject application = server.part(ServicesEndpoints.class).applications.values().iterator().next();
        // The application names a building as its source, not a project or a space.
        assertEquals("building", application.get("sourceType").getAsString());
        assertEquals("100202", application.get("sourceId").getAsString());
    }
}
