/*
 * Edits the launchpad apps and checks each change both on the server and on the main screen. From
 * main it opens app management and long-presses an item. It then taps the badges of Activities and
 * Hotlines and waits for the server's home list to read exactly News, Flash, Map, Activities,
 * More. After closing, main shows Activities and no Hotlines; the More page then adds Hotlines
 * back, which drops it from the server's more list and brings it back on main. item climbs from a
 * label to the grid cell, badge finds that cell's add/remove icon, longPress feeds the grid touch
 * events, labels reads item labels from the server, and close ends a screen.
 */
package com.taltevo.android.modual.business.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.modual.launchpad.navigator.DragAndDropGridView;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App management adds and removes launchpad apps; the "more" page adds one back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagementActivityTest {

    /**
     * Assigned at the start of the test and passed to MainTesting.stop after it.
     */
    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void manageAppsAndAddFromMore() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        ServicesTesting.tap(main, "Manage apps");
        Activity manage = AppStart.showNext();
        assertTrue(manage instanceof AppManagementActivity);
        ServicesTesting.waitForText(manage, "Life");

        // Badges are tapped only after a long press on a grid item.
        longPress(manage, "Hotlines");
        ServicesTesting.tap(badge(manage, "Activities"));
        ServicesTesting.tap(badge(manage, "Hotlines"));
        // The comparison is on the whole list in order, so Activities must sit before More and
        // Hotlines must be gone; polling covers the asynchronous save.
        StandIn.waitFor(() -> labels("/ui/launchpad/getLaunchPadItemsByScene").toString().equals("[News, Flash, Map, Activities, More]"));

        // Main is checked only once the management screen is finished and destroyed.
        close(manage);
        StandIn.waitFor(() -> ServicesTesting.shows(main, "Activities") && !ServicesTesting.shows(main, "Hotlines"));
        ServicesTesting.tap(main, "More");
        Activity more = AppStart.showNext();
        assertTrue(more instanceof FragmentLaunch);
        ServicesTesting.waitForText(more, "Hotlines");
        longPress(more, "Hotlines");
        ServicesTesting.tap(badge(more, "Hotlines"));
        // Adding Hotlines from More takes it off the server's more list.
        StandIn.waitFor(() -> !labels("/ui/launchpad/getMoreItemsByScene").contains("Hotlines"));
        close(more);
        StandIn.waitFor(() -> ServicesTesting.shows(main, "Hotlines"));
    }

    /** The screen goes away as the back key does it: finished, then destroyed. */
    private static void close(Activity activity) {
        activity.finish();
        // The activity was not started through a controller, so its destroy step is invoked by
        // reflection after finish.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
        // Idling runs work posted by finish and destroy before main is checked.
        AppStart.idle();
    }

    private List<String> labels(String api) {
        List<String> labels = new ArrayList<>();
        // Both launchpad APIs are asked with the same scene token, location and group.
        JsonElement items = SocialTesting.response(server, MainTesting.MIA, api,
                "sceneToken", "community-1001", "itemLocation", "/home", "itemGroup", "Default");
        // Labels come in the server's order; a response without launchPadItems throws.
        for (JsonElement i : items.getAsJsonObject().getAsJsonArray("launchPadItems")) {
            labels.add(i.getAsJsonObject().get("itemLabel").getAsString());
        }
        return labels;
    }

    private static View item(Activity activity, String label) {
        // Precondition: the label lies inside a DragAndDropGridView, since the loop climbs parents
        // until its parent is that grid, so the result is a direct child of the grid.
        View view = ServicesTesting.waitForText(activity, label);
        while (!(view.getParent() instanceof DragAndDropGridView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View badge(Activity activity, String label) {
        // The add/remove icon of the item's cell, as tapped after a long press.
        return item(activity, label).findViewById(R.id.img_addable);
    }

    /** A finger held on the item until the grid takes it as a long press, then lifted. */
    private static void longPress(Activity activity, String label) {
        View item = item(activity, label);
        DragAndDropGridView grid = (DragAndDropGridView) item.getParent();
        long down = android.os.SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so x and y are the cell's centre in the
        // grid's own coordinates, as dispatchTouchEvent on the grid expects.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The main looper is advanced 100 ms past the long-press timeout; with a 500 ms timeout it
        // idles 600 ms, so the grid's delayed long-press check fires while the finger is down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        // The lift reports an event time 700 ms after the press, at the same point, so no drag is
        // seen.
        grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 700, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs work the gesture posted.
        AppStart.idle();
    }
}
