/*
 * Checks the version-checker service against the server's version entry for Android_CShiDai in
 * three flows. First, an automatic check from the main screen offers a newer version, and a
 * "later" choice is remembered so the offer is not shown again. Second, a forced update's dialog
 * cannot be dismissed, and confirming it opens the APK download and finishes the main screen.
 * Third, a manual check from settings toasts that no upgrade is needed. Each test uses its own
 * phone number, logs on, shows the main activity, runs the service and then polls for the dialog
 * or toast.
 */
package com.taltevo.android.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckerServiceTest {

    /**
     * Action of the service under test, run once per check.
     */
    private static final String ACTION = "com.taltevo.android.kaitai.cshidai.localaction.version_checker";

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** The main screen's silent check shows the newer version; after "later" it is not shown again. */
    @Test
    public void newerVersionShownOnceLaterIsRemembered() throws Exception {
        server = AppStart.start("13900000023");
        AppStart.logOn("13900000023");
        AppStart.showNext();
        StandIn.runService(ACTION);
        // The dialog appears only after the service's result is handled, so the test polls for it.
        StandIn.waitFor(() -> Screen.dialog() != null);
        String text = Screen.text(Screen.dialog().getWindow().getDecorView());
        assertTrue(text, text.contains("5.6.0") && text.contains("Parking and forum fixes"));

        ((AlertDialog) Screen.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        assertNull(Screen.dialog());
        // "Later" stores the offered version under current_update_version in the
        // shared_prefs_app_version preferences. The second run then shows no dialog for the same
        // 5.6.0.
        assertEquals("5.6.0", RuntimeEnvironment.getApplication()
                .getSharedPreferences("shared_prefs_app_version", Context.MODE_PRIVATE).getString("current_update_version", ""));
        StandIn.runService(ACTION);
        AppStart.idle();
        assertNull(Screen.dialog());
    }

    /** A forced update stays up on back; "update now" opens the download and closes the app. */
    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        server = AppStart.start("13900000024");
        // Setting forceFlag to 1 on the server's version entry turns the offer into a forced
        // update.
        server.part(CoreEndpoints.class).version("Android_CShiDai").addProperty("forceFlag", 1);
        AppStart.logOn("13900000024");
        Activity main = AppStart.showNext();
        StandIn.runService(ACTION);
        StandIn.waitFor(() -> Screen.dialog() != null);
        Dialog dialog = Screen.dialog();
        // Pressing back must leave the forced dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Clears the started-activity record, so the next started activity read below is the
        // download intent.
        AppStart.forgetStarted();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download URL is the server's base URL plus the APK name for 5.6.0, with its dots
        // written as dashes.
        assertEquals(server.getBaseUrl() + "/apps/Android_CShiDai-5-6-0.apk", download.getDataString());
        assertTrue(main.isFinishing());
    }

    /** "Check for updates" in the settings tells that the app is up to date. */
    @Test
    public void manualCheckFromSettings() throws Exception {
        server = AppStart.start("13900000025");
        // Sets the offered version's minor number to 5, so that the check, as the asserted toast
        // shows, finds no upgrade.
        server.part(CoreEndpoints.class).version("Android_CShiDai").getAsJsonObject("version").addProperty("minor", 5);
        AppStart.logOn("13900000025");
        Activity main = AppStart.showNext();
        // Forgetting earlier starts lets the next showNext return the settings screen.
        AppStart.forgetStarted();
        SettingsFragment.actionActivity(main, (byte) 0, (byte) 0);
        Activity settings = AppStart.showNext();
        settings.findViewById(R.id.layout_check_update).performClick();
        StandIn.runService(ACTION);
        // The toast comes only after the run, so the test polls for it.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.version_upgrade_noneed), ShadowToast.getTextOfLatestToast());
    }
}
