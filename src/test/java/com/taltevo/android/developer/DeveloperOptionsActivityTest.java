/*
 * Drives the developer-options path from end to end under Robolectric. A StandInServer is started
 * with one account, and six clicks on the logon screen's logo start DeveloperOptionsActivity. The
 * screen's two text fields are then pointed at the server before its button is pressed. The test
 * reads both bases back through StaticUtils and ZlPayManager, then logs on, so the server's log
 * shows that requests now reach it.
 */
package com.taltevo.android.developer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.StaticUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** Six taps on the logon screen's logo open the server setting; set to this machine, logging on and pay go there. */
    @Test
    public void sixTapsOnLogoSetTheServer() throws Exception {
        server = StandInServer.start(StandIn.PREFIX);
        server.part(CoreEndpoints.class).createAccount("13900000032", EncryptUtils.digestSHA256(AppStart.PASSWORD));
        // Before the taps the base is the built-in default, so the later equality shows that the
        // setting changed it.
        assertEquals("https://core.app.example", StaticUtils.getServerBase());
        View logo = AppStart.launch().findViewById(R.id.img_logo);
        for (int i = 0; i < 6; i++) {
            logo.performClick();
        }
        // The start is only recorded on the application's shadow, and waiting until one is pending
        // keeps showNext from running before the logo handler has fired.
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity options = AppStart.showNext();
        assertTrue(options instanceof DeveloperOptionsActivity);

        EditText serverBase = SocialTesting.find(options.getWindow().getDecorView(), EditText.class);
        // The pay field is taken as child 1 of the server field's parent, so this step depends on
        // that layout order.
        serverBase.setText(server.getBaseUrl());
        ((EditText) ((ViewGroup) serverBase.getParent()).getChildAt(1)).setText(server.getBaseUrl() + "/EDS_PAY");
        // The first Button found in the screen saves both fields.
        SocialTesting.find(options.getWindow().getDecorView(), Button.class).performClick();

        assertEquals(server.getBaseUrl(), StaticUtils.getServerBase());
        assertEquals(server.getBaseUrl() + "/EDS_PAY", ZlPayManager.getInstance().getPayServerBase());
        // Logging on after the change must show a logon request answered with 200 in this server's
        // own log.
        AppStart.logOn("13900000032");
        assertTrue(server.logLines().contains("POST /user/logon -> 200"));
    }
}
