package com.taltevo.android.testing;

import android.view.View;
import android.widget.AdapterView;

import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.support.audio.RecordButton;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's guards of the wall clock, and waits until they let the user through. A click guard
 * takes no second tap within MildClickListener.RESPONSE_GAP_TIME ms after the last one it took: a
 * MildClickListener for each view id, an OnMildItemClickListener for its list, a screen's menu
 * (BaseFragmentActivity, BaseFragment) for each item id. The record button keeps no clip shorter
 * than two seconds.
 */
public final class Guards {

    private static final long SHORTEST_CLIP = 2000;

    private Guards() {
    }

    /**
     * Until the guard of what a tap on the view reaches takes it: the click listener of the view or
     * of the nearest view around it that has one, else the item click listener of its list.
     */
    public static void waitForTap(View view) {
        View target = view;
        while (shadowOf(target).getOnClickListener() == null && !(target.getParent() instanceof AdapterView)) {
            target = (View) target.getParent();
        }
        Object listener = shadowOf(target).getOnClickListener() != null ? shadowOf(target).getOnClickListener()
                : ((AdapterView<?>) target.getParent()).getOnItemClickListener();
        if (listener instanceof OnMildItemClickListener) {
            waitPast(ReflectionHelpers.getField(listener, "mLastClickTime"), MildClickListener.RESPONSE_GAP_TIME);
        } else if (listener instanceof MildClickListener) {
            waitPast(ReflectionHelpers.<Map<Integer, Long>>getField(listener, "mClickTimeMap").get(target.getId()),
                    MildClickListener.RESPONSE_GAP_TIME);
        } else {
            throw new AssertionError("no click guard on " + target);
        }
    }

    /** Until the item (a dialog's, say) takes a tap, if it has a click guard of its own. */
    public static void waitForItem(View item) {
        if (shadowOf(item).getOnClickListener() instanceof MildClickListener) {
            waitForTap(item);
        }
    }

    /** Until the guard of a menu item of the screen (an activity or a fragment) takes a tap. */
    public static void waitForTap(Object screen, int menuItemId) {
        waitPast(ReflectionHelpers.<Map<Integer, Long>>getField(screen, "mClickTimeMap").get(menuItemId),
                MildClickListener.RESPONSE_GAP_TIME);
    }

    /** Until the recording the button started is long enough to be kept. */
    public static void waitForClip(RecordButton button) {
        waitPast(ReflectionHelpers.getField(button, "mStartTime"), SHORTEST_CLIP);
    }

    private static void waitPast(Long since, long gap) {
        if (since != null) {
            StandIn.waitFor(() -> System.currentTimeMillis() - since > gap);
        }
    }
}
