package com.taltevo.android.vendor.main;

import android.support.v4.view.ViewPager;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;

import java.io.IOException;

import standin.server.Account;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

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

    /** Logs on and shows the main screen it opens, once its tabs are up. */
    public static MainActivity openMain(String phone) {
        AppStart.logOn(phone);
        MainActivity main = (MainActivity) AppStart.showNext();
        StandIn.waitFor(() -> main.getMainFragment() != null && main.getMainFragment().getView() != null);
        return main;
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
