package com.taltevo.android.vendor.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the main screen tests: the stand-in with Mia (a resident of Garden Court) and Leo (who
 * works in Tech Park), each with a finished profile, and the main screen as logging on opens it.
 */
public final class MainTesting {

    public static final String MIA = "13900000011";
    public static final String LEO = "13900000012";

    private MainTesting() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = AppStart.start(MIA, LEO);
        profile(server, MIA, "Mia", 1001L);
        profile(server, LEO, "Leo", 1002L);
        return server;
    }

    private static void profile(StandInServer server, String phone, String nickName, long community) {
        Account account = server.part(CoreEndpoints.class).account(phone);
        account.profile.addProperty("nickName", nickName);
        account.currentCommunityId = community;
    }

    private static ActivityController<MainActivity> opened;

    /** Logs on and shows the main screen it opens, once its tabs are up. */
    public static MainActivity openMain(String phone) {
        AppStart.logOn(phone);
        AppStart.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        opened = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = opened.get();
        StandIn.waitFor(() -> main.getMainFragment() != null && main.getMainFragment().getView() != null);
        return main;
    }

    /** The main screen closed, then opened again (as the app is opened again while logged on). */
    public static MainActivity reopen() {
        opened.pause().stop().destroy();
        opened = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        return opened.get();
    }

    /**
     * Ends the test: the main screen goes away as the system ends it (its tab fragments are kept
     * by the tab types for the next main screen of the process), then the stand-in stops.
     */
    public static void stop(StandInServer server) {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
        server.stop();
    }

    /** Whether a shown text view of the activity reads exactly this. */
    public static boolean showsExactly(android.app.Activity activity, String text) {
        return exact(activity.getWindow().getDecorView(), text);
    }

    private static boolean exact(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (exact(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Selects the tab as a finger on the tab bar does. */
    public static void selectTab(MainActivity main, int position) {
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) main.getMainFragment().getView()).getChildAt(0);
        ((android.view.ViewGroup) ((android.view.ViewGroup) main.getMainFragment().getView()).getChildAt(1)).getChildAt(position).performClick();
        AppStart.idle();
        if (pager.getCurrentItem() != position) {
            throw new AssertionError("tab " + position + " not selected");
        }
    }
}
