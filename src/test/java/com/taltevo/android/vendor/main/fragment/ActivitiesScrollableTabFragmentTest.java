/*
 * Signs in as the second user and waits for the launchpad's activity feed. From the "Activities"
 * heading it climbs to the card holding the "more" link and opens the activities screen. There it
 * favourites one activity, confirmed through the server's favourite list, and opens another's
 * detail. Last it picks a category tab and checks the current page through page(), which finds the
 * page being shown.
 */
package com.taltevo.android.vendor.main.fragment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonElement;
import com.taltevo.android.R;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/**
 * The activities screen, opened from the launchpad's activity feed, shows a tab per
 * category and the community's activities; one is kept as a favourite and another opens; a
 * category's tab lists only its activities.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesScrollableTabFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void categoryTabsListFavouriteAndOpen() throws Exception {
        server = MainTesting.start();
        android.app.Activity main = MainTesting.openMain(MainTesting.LEO);
        ServicesTesting.waitForText(main, "Spring Garden Fair");
        View feed = ServicesTesting.waitForText(main, "Activities");
        // findViewById searches a view's whole subtree, so climbing parents stops at the first
        // ancestor that contains the feed's "more" link.
        while (feed.findViewById(R.id.tv_more) == null) {
            feed = (View) feed.getParent();
        }
        ServicesTesting.tap(feed.findViewById(R.id.tv_more));
        Activity activities = ServicesTesting.next();
        ServicesTesting.waitForText(activities, "Cooking Class");
        assertTrue(ServicesTesting.shows(activities, "讲座") && ServicesTesting.shows(activities, "运动"));

        View row = ServicesTesting.findText(activities.getWindow().getDecorView(), "Cooking Class");
        // The same climb, from the activity's title up to the row that holds its favourite icon.
        while (row.findViewById(R.id.iv_fav) == null) {
            row = (View) row.getParent();
        }
        ServicesTesting.tap(row.findViewById(R.id.iv_fav));
        // The favourite is confirmed in the server's list rather than by the icon, and the test
        // waits because the request is asynchronous.
        StandIn.waitFor(() -> favourites().contains("Cooking Class"));

        ServicesTesting.tapRow(ServicesTesting.findText(activities.getWindow().getDecorView(), "Morning Run"));
        assertTrue(AppStart.showNext() instanceof ActivityDetailActivity);

        // a category's tab lists its events only
        ServicesTesting.tap(activities, "运动");
        ViewPager pager = SocialTesting.find(activities, ViewPager.class);
        // A ViewPager keeps neighbouring pages as children, so both conditions are checked on the
        // current page only: the sports activity present and the cooking class absent.
        StandIn.waitFor(() -> ServicesTesting.findText(page(pager), "Morning Run") != null
                && ServicesTesting.findText(page(pager), "Cooking Class") == null);
    }

    /** The pager's current page. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, with page n starting at n times the pager's width; at a
            // width of 480 and item 1, the child whose left edge is 480 is the one shown.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // If no child lines up, the whole pager is returned, so the search covers every page.
        return pager;
    }

    private String favourites() {
        StringBuilder subjects = new StringBuilder();
        // The server is asked for this user's favourite activities, and each entry's "subject" is
        // collected.
        JsonElement page = SocialTesting.response(server, MainTesting.LEO, "/user/listActivityFavorite");
        for (JsonElement a : page.getAsJsonObject().getAsJsonArray("activities")) {
            subjects.append(a.getAsJsonObject().get("subject").getAsString()).append(';');
        }
        // Subjects are joined with ';', so one favourite gives "Cooking Class;", which contains()
        // can match.
        return subjects.toString();
    }
}
