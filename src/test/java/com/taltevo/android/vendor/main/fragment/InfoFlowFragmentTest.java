/*
 * Runs the main activity's tab at index 1 against a StandInServer seeded with twenty-two topics,
 * and checks four things in turn: switching the scope popup between two communities, dragging the
 * list until the oldest topic shows, filtering by category, and opening the topic and activity
 * editors from the floating menu. The test assigns the server field itself, and stop releases it
 * after each run. Two helpers support the test: button searches the view tree for a floating
 * action button by its tag, and drag sends a synthetic upward swipe.
 */
package com.taltevo.android.vendor.main.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltevo.android.R;
import com.taltevo.android.forum.activity.PostEditorActivity;
import com.taltevo.android.modual.activity.activity.AddActivityActivity;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionMenu;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The information-flow tab pages through the community's topics, filters them by kind, and its
 * buttons open the topic and the activity editors.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowFragmentTest {

    /**
     * Assigned only inside the test, so it is still null when stop runs if the test fails before
     * MainTesting.start returns.
     */
    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void pagesFiltersAndStartsANewTopic() throws Exception {
        server = MainTesting.start();
        // Twenty-one topics by MainTesting.MIA. Only topic 1 gets contentCategory "1010" and the
        // rest get "1001", so the category check later can tell topic 1 apart from topic 2.
        for (int i = 1; i <= 21; i++) {
            SocialTesting.response(server, MainTesting.MIA, "/ui/forum/newTopicByScene", "subject", "Topic " + i,
                    "content", "Text " + i, "contentCategory", i == 1 ? "1010" : "1001");
        }
        // The only topic by MainTesting.LEO, and it carries no category. The assertions that
        // follow expect it only under the "Tech Park" scope.
        SocialTesting.response(server, MainTesting.LEO, "/ui/forum/newTopicByScene", "subject", "Tech Park lift", "content", "Lift 2 stops");
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        MainTesting.selectTab(main, 1);
        // The returned row is kept so that the ListView holding it can be found later by walking
        // up its parents.
        android.view.View newest = SocialTesting.waitForExact(main, "Topic 21");
        // Mia, an admin of the forum, may choose its scope: a community of the park group, each with its own topics
        assertTrue(main.findViewById(R.id.layout_scope_filter).isEnabled());
        main.findViewById(R.id.layout_scope_filter).performClick();
        // The popup is taken from Robolectric's application shadow right after the click. The same
        // PopupWindow instance is reused when the filter is opened a second time.
        PopupWindow scopes = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StandIn.waitFor(() -> scopes != null && ServicesTesting.findText(scopes.getContentView(), "Tech Park") != null);
        ServicesTesting.tap(ServicesTesting.findText(scopes.getContentView(), "Tech Park"));
        StandIn.waitFor(() -> MainTesting.showsExactly(main, "Tech Park lift"));
        assertFalse(MainTesting.showsExactly(main, "Topic 21"));
        Guards.waitForTap(main.findViewById(R.id.layout_scope_filter));
        main.findViewById(R.id.layout_scope_filter).performClick();
        StandIn.waitFor(() -> scopes.isShowing() && ServicesTesting.findText(scopes.getContentView(), "Garden Court") != null);
        ServicesTesting.tap(ServicesTesting.findText(scopes.getContentView(), "Garden Court"));
        // Choosing "Garden Court" brings "Topic 21" back and hides the Tech Park topic. "Topic 1",
        // the oldest, is still off screen, which is why the drag loop below is needed.
        newest = SocialTesting.waitForExact(main, "Topic 21");
        assertFalse(scopes.isShowing());
        assertFalse(MainTesting.showsExactly(main, "Tech Park lift"));
        assertFalse(MainTesting.showsExactly(main, "Topic 1"));

        // Assumes the topic row sits somewhere inside a ListView; the loop stops at the first
        // ListView ancestor.
        android.view.View list0 = newest;
        while (!(list0 instanceof ListView)) {
            list0 = (android.view.View) list0.getParent();
        }
        ListView list = (ListView) list0;
        // Each evaluation of the condition drags the list once more, so the list keeps scrolling
        // until "Topic 1" is shown.
        StandIn.waitFor(() -> {
            drag(list);
            return MainTesting.showsExactly(main, "Topic 1");
        });

        main.findViewById(R.id.layout_category_filter).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StandIn.waitFor(() -> ServicesTesting.findText(popup.getContentView(), "发起活动") != null);
        ServicesTesting.tap(ServicesTesting.findText(popup.getContentView(), "发起活动"));
        // After the "发起活动" category is chosen, "Topic 2" (category "1001") disappears while "Topic
        // 1", the only "1010" topic, stays.
        StandIn.waitFor(() -> !MainTesting.showsExactly(main, "Topic 2"));
        assertTrue(MainTesting.showsExactly(main, "Topic 1"));

        FloatingActionMenu fab = SocialTesting.find(main, FloatingActionMenu.class);
        // The menu is opened before each choice. The topic choice is expected to start
        // PostEditorActivity, and the activity choice AddActivityActivity, each as the next
        // activity shown.
        button(fab, "menu").performClick();
        Guards.waitForTap(button(fab, "topic"));
        button(fab, "topic").performClick();
        assertTrue(AppStart.showNext() instanceof PostEditorActivity);
        Guards.waitForTap(button(fab, "menu"));
        button(fab, "menu").performClick();
        Guards.waitForTap(button(fab, "activity"));
        button(fab, "activity").performClick();
        assertTrue(AppStart.showNext() instanceof AddActivityActivity);
    }

    /** The menu's button with this kind ("menu" opens the menu). */
    private static FloatingActionButton button(android.view.ViewGroup group, String kind) {
        // Depth-first search in child order. A button matches only if its R.id.fab_tag tag equals
        // kind; calling equals on kind means a null or non-String tag never matches. Returns null
        // when no match is found.
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof FloatingActionButton && kind.equals(child.getTag(R.id.fab_tag))) {
                return (FloatingActionButton) child;
            }
            // A nested group is searched twice, once to test for a match and once more to return
            // it; the result is the first match in depth-first order.
            if (child instanceof android.view.ViewGroup && button((android.view.ViewGroup) child, kind) != null) {
                return button((android.view.ViewGroup) child, kind);
            }
        }
        return null;
    }

    /** A finger dragging the list up by most of its height. */
    private static void drag(ListView list) {
        // One finger goes down 5 px above the bottom edge at the horizontal centre, moves up ten
        // times at 10 ms steps by bottom/12 each, then lifts at bottom/6. For a height of 605,
        // bottom is 600: the moves go 550, 500 … 100, and the up event is also at 100.
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float bottom = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, bottom - step * bottom / 12, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, bottom / 6, 0));
        AppStart.idle();
    }
}
