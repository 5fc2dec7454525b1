package com.taltevo.android.oa;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the OA tests beside ServicesTesting's: tapping the shown view whose text is exactly
 * this; a pause between two taps on one button (its listener drops taps within 200 ms).
 */
public final class OaTesting {

    /** The names ServicesTesting gives its users. */
    public static final String ADA_NAME = "Ada Admin";
    public static final String BEN_NAME = "Ben Baker";

    private OaTesting() {
    }

    public static void tapExactly(Activity activity, String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> (found[0] = exact(activity.getWindow().getDecorView(), text)) != null);
        ServicesTesting.tap(found[0]);
    }

    public static void pause() {
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    public static View exact(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = exact(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
