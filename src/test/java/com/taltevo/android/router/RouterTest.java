package com.taltevo.android.router;

import android.content.Context;
import android.content.Intent;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.user.profile.MyProfileEditorActivity;
import com.taltevo.android.user.profile.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * zl://user/d runs its method: someone else's id opens their profile (the id a typed extra),
     * showing their name,
     * the user's own id the profile editor; a path the table lacks shows the router's error screen.
     */
    @Test
    public void routesOpenScreensThroughTheirMethods() throws Exception {
        server = AppStart.start("13900000033", "13900000034");
        // The nickname is set on the server account before anyone logs on, so the profile the app
        // fetches for it shows "Nia".
        server.part(CoreEndpoints.class).account("13900000034").profile.addProperty("nickName", "Nia");
        AppStart.logOn("13900000033");
        // The screen shown after log-on is taken off and the queue emptied, so the next showNext
        // returns the screen the route opens.
        AppStart.showNext();
        AppStart.forgetStarted();
        Context context = RuntimeEnvironment.getApplication();
        CoreEndpoints core = server.part(CoreEndpoints.class);

        Router.open(context, "zl://user/d?userId=" + core.account("13900000034").id);
        UserInfoActivity other = (UserInfoActivity) AppStart.showNext();
        StandIn.waitFor(() -> Screen.text(other.getWindow().getDecorView()).contains("Nia\n"));

        AppStart.forgetStarted();
        Router.open(context, "zl://user/d?userId=" + core.account("13900000033").id);
        assertEquals(MyProfileEditorActivity.class.getName(), next().getComponent().getClassName());

        Router.open(context, "zl://no-such/screen");
        assertEquals(RouterErrorActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Runs queued main-looper work first, so a launch posted by Router.open is recorded, then pops
     * the next started intent. If nothing was started it returns null, and the caller's
     * getComponent throws.
     */
    private static Intent next() {
        AppStart.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
