/*
 * Opens the main screen as the first resident, switches to the account tab and taps each entry in
 * turn. For each tap it checks the intent started: the profile editor, the fragment host naming
 * the favourites fragment, the enrolments screen, and a web view whose URL is the server's base
 * plus the coupons path. Intents are only read through next(); none of the screens is launched.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.browser.ui.WebViewActivity;
import com.taltevo.android.modual.mine.fragment.EnrollOfMineActivity;
import com.taltevo.android.modual.mine.fragment.PostAndActivityOfMineFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account tab's entries open the user's profile, favourites, enrolments and the shop pages
 * the server names.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        MainTesting.selectTab(main, 2);
        // The nickname comes from the server, so the tab is tapped only after it appears.
        ServicesTesting.waitForText(main, "Mia");

        ServicesTesting.tap(main, "Mia");
        // Each next() takes the intent off the queue, so the following tap's intent is the next
        // one read.
        assertEquals(MyProfileEditorActivity.class.getName(), next().getComponent().getClassName());
        ServicesTesting.tap(main, "我的收藏");
        Intent posts = next();
        assertEquals(FragmentLaunch.class.getName(), posts.getComponent().getClassName());
        // The fragment host is told which fragment to show by its class name in the "fragmentName"
        // extra.
        assertEquals(PostAndActivityOfMineFragment.class.getName(), posts.getStringExtra("fragmentName"));
        ServicesTesting.tap(main, "我的报名");
        assertEquals(EnrollOfMineActivity.class.getName(), next().getComponent().getClassName());
        ServicesTesting.tap(main.findViewById(R.id.layout_coupon));
        Intent coupons = next();
        assertEquals(WebViewActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/web/coupons.html", coupons.getStringExtra(UrlHandler.KEY_URL));
    }

    /**
     * Idles the main looper so the click's start request runs, then takes the oldest unread
     * started intent. If nothing was started, it fails with a clear message instead of a null
     * pointer at the caller.
     */
    private static Intent next() {
        AppStart.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen opened");
        }
        return intent;
    }
}
