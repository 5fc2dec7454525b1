/*
 * Drives the community chooser that a newly logged-on user with no current community is sent to
 * from the main screen. Every test starts in openChooser. It starts the server for one phone,
 * gives the account a nickname and a device location, and logs on. It then builds the main
 * activity from the intent the log-on started and takes the next started activity as the chooser.
 * The tests check three paths: the nearby and hot grids plus keyword search ending on the main
 * screen with the choice saved on the server, cancel logging off, and asking for a further page of
 * search results. stop tears down main and then the server.
 */
package com.taltevo.android.modual.auth.common;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user without a community picks one (nearby, hot, or by keyword) before the main screen; or cancels and is logged off. */
@RunWith(RobolectricTestRunner.class)
public class CommunityChooseActivityTest {

    /**
     * The account is keyed on the server by this phone; the same value is used to start, log on
     * and read back currentCommunityId.
     */
    private static final String PHONE = "13900000051";

    /**
     * Both fields are assigned only in openChooser, and stop uses both, so each test calls
     * openChooser first.
     */
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @After
    public void stop() {
        // The activity is taken down through its lifecycle before the server it talks to is
        // stopped.
        main.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void nearbyHotAndKeywordThenTheMainScreen() throws Exception {
        Activity choose = openChooser();
        // The grids fill from the server asynchronously; shows returns false while an adapter is
        // empty or lacks the name, so this polls until all three have loaded.
        StandIn.waitFor(() -> shows(choose, R.id.gridview_communities_nearby, "Garden Court")
                && shows(choose, R.id.gridview_hot_communities, "Garden Court")
                && shows(choose, R.id.gridview_hot_park, "Tech Park"));
        // With the phone placed at the coordinates set in openChooser, Garden Court is expected
        // first among the nearby communities.
        assertEquals("Garden Court", name(choose, R.id.gridview_communities_nearby, 0));

        ((EditText) choose.findViewById(R.id.search_src_text)).setText("tech");
        // Setting the text alone starts the search; no submit is tapped.
        View results = choose.findViewById(R.id.list_search_result);
        StandIn.waitFor(() -> ServicesTesting.findText(results, "Tech Park") != null);
        ServicesTesting.tap(ServicesTesting.findText(results, "Tech Park"));
        // Tapping a result finishes the chooser; returnResult then hands its result to main as the
        // system would on return.
        StandIn.waitFor(choose::isFinishing);
        ServicesTesting.returnResult(main.get(), choose);
        // The main fragment appears only once main has the chooser's result.
        StandIn.waitFor(() -> main.get().getMainFragment() != null);
        // Picking Tech Park is stored on the account as community 1002.
        assertEquals(Long.valueOf(1002L), server.part(CoreEndpoints.class).account(PHONE).currentCommunityId);
    }

    @Test
    public void cancelLogsOffAndGoesBackToLogon() throws Exception {
        Activity choose = openChooser();
        // Cancel both starts the logon screen and clears the logged-in flag, and main finishes
        // once it gets the chooser's result.
        choose.findViewById(R.id.btn_cancel).performClick();
        assertEquals(LogonActivity.class.getName(), ServicesTesting.next().getClass().getName());
        assertFalse(LocalPreferences.isLoggedIn(choose));
        ServicesTesting.returnResult(main.get(), choose);
        assertTrue(main.get().isFinishing());
    }

    /** Dragging to the end of the results asks for the next page: an empty one keeps them shown. */
    @Test
    public void anEmptyNextPageKeepsTheResults() throws Exception {
        Activity choose = openChooser();
        ((EditText) choose.findViewById(R.id.search_src_text)).setText("tech");
        ListView results = (ListView) choose.findViewById(R.id.list_search_result);
        StandIn.waitFor(() -> ServicesTesting.findText(results, "Tech Park") != null);
        // The shadow exposes the scroll listener the list registered, so a drag can be fed to it
        // directly.
        AbsListView.OnScrollListener drag = shadowOf(results).getOnScrollListener();
        // The touch-scroll state is reported first, as a real drag does before its scroll
        // positions.
        drag.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible 0 with visible count equal to total count means the last row is on screen;
        // with one result this is (0, 1, 1).
        drag.onScroll(results, 0, results.getCount(), results.getCount());
        // The wait ends when the list is hidden or the given text shows; either way the next line
        // checks the earlier result is still listed.
        StandIn.waitFor(() -> results.getVisibility() != View.VISIBLE || ServicesTesting.findText(results, "没有更多了") != null);
        assertTrue(ServicesTesting.findText(results, "Tech Park") != null);
    }

    /** A new user without a community logs on: the main screen asks for one first. */
    private Activity openChooser() throws Exception {
        server = AppStart.start(PHONE);
        Account account = server.part(CoreEndpoints.class).account(PHONE);
        account.profile.addProperty("nickName", "Quinn");
        // The device location set here is what the nearby grid is searched around.
        ServicesTesting.phoneAt(22.541, 113.951);

        AppStart.logOn(PHONE);
        // Idling runs the posted work so the log-on's start of the main activity is recorded.
        AppStart.idle();
        // The next started intent is the one the log-on fired; setup runs create, start and resume
        // on it.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity choose = ServicesTesting.next();
        // With no current community on the account, main opens the chooser straight away.
        assertEquals(CommunityChooseActivity.class, choose.getClass());
        return choose;
    }

    /**
     * Returns the grid's visibility at the first item whose name matches, and false for an empty
     * adapter or no match.
     */
    private static boolean shows(Activity activity, int grid, String name) {
        GridView view = (GridView) activity.findViewById(grid);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (name.equals(name(activity, grid, i))) {
                return view.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    private static String name(Activity activity, int grid, int position) {
        Object item = ((GridView) activity.findViewById(grid)).getAdapter().getItem(position);
        // Adapter items are taken to be CommunityDTO; any other item type throws
        // ClassCastException.
        return ((com.taltevo.rest.address.CommunityDTO) item).getName();
    }
}
