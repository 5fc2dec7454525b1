/*
 * Checks the community map screen by driving the app from the main screen against a StandInServer
 * started fresh for each test. The building-detail test taps the middle of the map, follows the
 * building's company and shop entries, then runs a keyword search whose result opens the map
 * again. The second test logs on a user whose community has no map and checks the screen stays
 * open and empty. Each test stores its server in a field so the After method can stop it.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community map: a tap on a building shows its detail with the companies and shops in it (a
 * company or a shop opens its page), and the map's search finds a shop and shows it on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityMapActivityTest {

    /**
     * Set by each test before anything else runs, so stop() below always gets the server of the
     * test that just ran.
     */
    private StandInServer server;

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed, so one test's server never answers
        // the next test's calls.
        MainTesting.stop(server);
    }

    @Test
    public void buildingDetailAndSearch() throws Exception {
        server = MainTesting.start();
        // LEO's community has a map, so the launchpad shows its "Map" entry.
        MainActivity main = MainTesting.openMain(MainTesting.LEO);
        ServicesTesting.tap(main, "Map");
        // The tap on "Map" starts the activity; showNext brings up the next started activity so
        // the test can query its views.
        Activity map = AppStart.showNext();
        assertTrue(map instanceof CommunityMapActivity);

        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        // Tapping before the init data is in would hit an empty map; the server's log line with a
        // 200 answer is the sign that the call has been answered.
        StandIn.waitFor(() -> server.logLines().toString().contains("getCommunityMapInitData -> 200"));
        // Lets the main looper run the callbacks of that answer, so the buildings are on the map
        // before the tap.
        AppStart.idle();
        tap(mapView);
        ServicesTesting.waitForText(map, "Orion Works");
        assertTrue(ServicesTesting.shows(map, "Tower 1"));
        ServicesTesting.tap(map, "Orion Works");
        Activity company = AppStart.showNext();
        assertTrue(company instanceof OrganizationDetailActivity);
        ServicesTesting.waitForText(company, "Tower 1, 15F");
        // The company page was opened on top, but the map activity still holds the building
        // detail, so the shop entry is tapped there.
        ServicesTesting.tap(map, "Tower Cafe");
        ServicesTesting.waitForText(AppStart.showNext(), "营业时间：8:00-18:00");

        shadowOf(map).clickMenuItem(R.id.search);
        Activity search = AppStart.showNext();
        EditText keyword = (EditText) search.findViewById(R.id.search_src_text);
        keyword.requestFocus();
        // Tells Robolectric's shadow which view has focus, since requestFocus alone may not set
        // the activity's current focus.
        shadowOf(search).setCurrentFocus(keyword);
        keyword.setText("Cafe");
        // Sends the keyboard's search action, as pressing Search on the keyboard would; this is
        // what submits the keyword.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity results = AppStart.showNext();
        ServicesTesting.tap(results, "Tower Cafe");
        Activity shown = AppStart.showNext();
        assertTrue(shown instanceof CommunityMapActivity);
        ServicesTesting.waitForText(shown, "Tower Cafe");
    }

    /** Garden Court has no map: the server's answer is shown and the empty map stays. */
    @Test
    public void communityWithoutMapSaysSo() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        ServicesTesting.tap(main, "Map");
        Activity map = AppStart.showNext();
        // Waits until the server's answer "该园区没有地图" is the latest toast, so the tap below comes
        // after the answer has been handled.
        StandIn.waitFor(() -> "该园区没有地图".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        tap((View) map.findViewById(R.id.bmapView));
        // The name field of the building detail stays empty, showing that the tap selected no
        // building.
        assertTrue(((android.widget.TextView) map.findViewById(R.id.name)).getText().length() == 0);
        assertTrue(!map.isFinishing());
    }

    /** A finger tapping the middle of the map. */
    private static void tap(View view) {
        // Both events share this down time, as in a real gesture; the up event comes 50 ms later.
        long now = SystemClock.uptimeMillis();
        // The middle of the view: a view 480 wide gives x = 240.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An up at the same point as the down makes a short tap, not a drag; idling afterwards
        // lets the map's click handling run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle();
    }
}
