package com.taltevo.android.testing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.router.Router;
import com.taltevo.android.vendor.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import standin.server.ContactEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the events and services tests beside AppStart's: the seeded company's people as users
 * (Ada organises events and lets spaces, Ben and Cai work there), routes, finding text, taps as a
 * finger does them (list rows, rows a touch listener reports), and a finished screen's result.
 */
public final class ServicesTesting {

    public static final String ADA = "13900000001";
    public static final String BEN = "13900000002";
    public static final String CAI = "13900000003";

    private static ActivityController<MainActivity> main;

    private ServicesTesting() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = AppStart.start(ADA, BEN, CAI);
        String[][] names = {{ADA, "Ada Admin"}, {BEN, "Ben Baker"}, {CAI, "Cai Chen"}};
        for (String[] name : names) {
            server.part(CoreEndpoints.class).account(name[0]).profile.addProperty("nickName", name[1]);
        }
        server.part(ContactEndpoints.class).linkScenes();
        return server;
    }

    /**
     * Logs on through the logon screen and shows the main screen until it has chosen the user's
     * company. The main screen of an earlier logon closes first, as logging off closes it.
     */
    public static void logOn(String phone) {
        closeMain();
        AppStart.logOn(phone);
        AppStart.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        StandIn.waitFor(() -> EntityHelper.getEntityContextId() != 0);
        AppStart.forgetStarted();
    }

    /** The main screen the last log on opened (where the launchpad is). */
    public static MainActivity main() {
        return main.get();
    }

    /** Closes the main screen and stops the stand-in (after each test). */
    public static void stop(StandInServer server) {
        closeMain();
        server.stop();
    }

    private static void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Opens the route as the app does and shows the screen it started. */
    public static Activity open(String url) {
        Router.open(RuntimeEnvironment.getApplication(), url);
        return next();
    }

    /** Taps the job's item on the main screen (AppStart.tapItem) and shows the screen it opened. */
    public static Activity item(String label) {
        AppStart.tapItem(main(), label);
        return next();
    }

    /** Waits until the app starts a screen (often after an answer), then shows it. */
    public static Activity next() {
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppStart.showNext();
    }

    public static View waitForText(Activity activity, String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** A shown text view whose text contains this, or null. */
    public static View findText(View view, String text) {
        return SocialTesting.findText(view, text);
    }

    public static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    public static void tap(Activity activity, String text) {
        tap(waitForText(activity, text));
    }

    public static void tapInDialog(String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (found[0] = SocialTesting.exact(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) != null);
        tap(found[0]);
    }

    /** The tap lands on the nearest list row or clickable view around the view. */
    public static void tap(View view) {
        for (View target = view; target != null; ) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                AppStart.idle();
                return;
            }
            // a tab of a TabLayout selects itself when clicked
            if (target.isClickable() && (target.hasOnClickListeners() || target.getClass().getSimpleName().equals("TabView"))) {
                target.performClick();
                AppStart.idle();
                return;
            }
            target = parent instanceof View ? (View) parent : null;
        }
        throw new AssertionError("nothing to tap at " + view);
    }

    /** Taps the row of a RecyclerView that holds the view (a press and a release at its centre). */
    public static void tapRow(View view) {
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle();
    }

    /** The phone's location services are on and place it here (as the network provider last found it). */
    public static void phoneAt(double latitude, double longitude) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Hands the result of a finished screen to the screen that started it, as the system does. */
    public static void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppStart.idle();
    }
}
