/*
 * Drives the launchpad grid of the main screen with synthetic touches and checks each change
 * against the item list the StandInServer returns. The test starts the server, opens the main
 * screen as MIA, finds the DragAndDropGridView, and calls press twice: once in place to turn on
 * the delete badges, and once to drag one item onto another. labels reads the server's list for
 * the home scene after each change, so the assertions follow what was saved rather than what the
 * grid shows. item finds grid children by their shown label, and touch aims each MotionEvent at a
 * child's centre.
 */
package com.taltevo.android.modual.launchpad.view;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.JsonElement;
import com.taltevo.android.R;
import com.taltevo.android.modual.launchpad.navigator.DragAndDropGridView;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * B2a: a long press on the app grid shows the delete badges (none on a fixed item); deleting an
 * item and dragging one to another place are kept by the server, a cancelled delete is not.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void longPressDeletesAndDragReorders() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        ServicesTesting.waitForText(main, "Hotlines");
        DragAndDropGridView grid = SocialTesting.find(main, DragAndDropGridView.class);

        // The finger goes down and lifts on the same item, so this is a long press without a drag,
        // which brings up the badges checked below.
        press(grid, item(grid, "Map"), item(grid, "Map"));
        // the operator's fixed item has no delete badge; a delete cancelled keeps the item
        assertEquals(View.GONE, item(grid, "More").findViewById(R.id.img_deletable).getVisibility());
        // The first dialog choice must leave Map in place, as the list asserted below still holds
        // it.
        ServicesTesting.tap(item(grid, "Map").findViewById(R.id.img_deletable));
        SocialTesting.chooseInDialog("取消");
        ServicesTesting.tap(item(grid, "Hotlines").findViewById(R.id.img_deletable));
        SocialTesting.chooseInDialog("确定");
        // The delete reaches the server asynchronously, so labels is polled until Hotlines is gone
        // before the full order is checked.
        StandIn.waitFor(() -> !labels().contains("Hotlines"));
        assertEquals("[News, Flash, Map, More]", labels().toString());

        // News is held, moved to Map's centre and lifted there: from [News, Flash, Map, More],
        // News takes Map's slot at index 2, giving [Flash, Map, News, More].
        press(grid, item(grid, "News"), item(grid, "Map"));
        StandIn.waitFor(() -> labels().toString().equals("[Flash, Map, News, More]"));
    }

    /**
     * Asks the server, as MIA, for the Default group at /home in scene community-1001 and collects
     * each entry's itemLabel in the order the server returns them.
     */
    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        JsonElement items = SocialTesting.response(server, MainTesting.MIA, "/ui/launchpad/getLaunchPadItemsByScene",
                "sceneToken", "community-1001", "itemLocation", "/home", "itemGroup", "Default");
        for (JsonElement i : items.getAsJsonObject().getAsJsonArray("launchPadItems")) {
            labels.add(i.getAsJsonObject().get("itemLabel").getAsString());
        }
        return labels;
    }

    /**
     * Returns the first child, in child order, that contains a view showing this label; fails the
     * test instead of returning null when no child does.
     */
    private static View item(DragAndDropGridView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (ServicesTesting.findText(grid.getChildAt(i), label) != null) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** A finger pressed on one item long enough, moved to the other and lifted. */
    private static void press(DragAndDropGridView grid, View from, View to) {
        // One down time is shared by every event of the gesture, so the grid treats them as a
        // single touch sequence.
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, from);
        // Advances the main looper's clock past the system long-press timeout, plus 100 ms of
        // slack, so the long-press callback posted on ACTION_DOWN runs before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(grid, down, MotionEvent.ACTION_MOVE, to);
        touch(grid, down, MotionEvent.ACTION_MOVE, to);
        touch(grid, down, MotionEvent.ACTION_UP, to);
        // Runs whatever the grid posted while handling the lift before control returns to the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View grid, long down, int action, View at) {
        // The centre is computed from getLeft/getTop, which are relative to the grid, so the event
        // is in the grid's own coordinates; metaState 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once dispatch is done with it.
        event.recycle();
    }
}
