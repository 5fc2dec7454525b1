/*
 * Drives the scene switch on the main screen. choose taps the toolbar's account view, waits for
 * the scene's name in the dialog that opens, climbs to that scene's list row, and taps the row or
 * its clickable part. Each test then waits for the new scene's launchpad text to replace the old
 * one and checks the token SceneHelper reports. These are community-1002 for Tech Park and
 * org-5001 for Orion Works. MainTesting starts and stops the shared server.
 */
package com.taltevo.android.scene;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ContactEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Switching the current scene from the launchpad's title makes the launchpad show the
 * content of the other community, or of the company's community.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneHelperTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void switchingTheSceneSwitchesTheContent() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        ServicesTesting.waitForText(main, "Hotlines");

        choose(main, "Tech Park");

        StandIn.waitFor(() -> ServicesTesting.shows(main, "Meeting rooms"));
        // The token is read only after the wait, once the new content is on screen.
        assertEquals("community-1002", SceneHelper.getToken());
        assertFalse(ServicesTesting.shows(main, "Hotlines"));
        // The posts below the launchpad get a wait of their own: "Tech talk on Friday" must appear
        // and "Garden fair" must be gone.
        StandIn.waitFor(() -> ServicesTesting.shows(main, "Tech talk on Friday") && !ServicesTesting.shows(main, "Garden fair"));
    }

    /** Ada lives in Garden Court and works at Orion Works in Tech Park: from home to her company. */
    @Test
    public void switchingFromHomeToCompany() throws Exception {
        server = AppStart.start(SocialTesting.ADA);
        standin.server.Account ada = server.part(CoreEndpoints.class).account(SocialTesting.ADA);
        ada.profile.addProperty("nickName", "Ada");
        // Ada's current community is set to 1001 and linkScenes is called on the contacts part.
        // This gives the title's dialog Orion Works to offer.
        ada.currentCommunityId = 1001L;
        server.part(ContactEndpoints.class).linkScenes();
        MainActivity main = MainTesting.openMain(SocialTesting.ADA);
        ServicesTesting.waitForText(main, "Hotlines");

        choose(main, "Orion Works");
        StandIn.waitFor(() -> ServicesTesting.shows(main, "Meeting rooms") && !ServicesTesting.shows(main, "Hotlines"));
        assertEquals("org-5001", SceneHelper.getToken());
    }

    /** Taps the title, then the scene's row in the dialog it shows (its tappable part, if it has one). */
    private static void choose(MainActivity main, String scene) {
        ServicesTesting.tap(main.getToolbar().findViewWithTag(com.taltevo.android.vendor.main.view.CurrentAccountInfoView.VIEW_TAG));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> ServicesTesting.findText(dialog.getWindow().getDecorView(), scene) != null);
        android.view.View row = ServicesTesting.findText(dialog.getWindow().getDecorView(), scene);
        // Climbs to the direct child of the dialog's ListView, which is the whole row for that
        // scene.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (android.view.View) row.getParent();
        }
        // Prefers layout_click, then layout_type, taking the first one that is shown, enabled and
        // has a click listener. A row with neither keeps the whole row as the tap target.
        for (int id : new int[]{R.id.layout_click, R.id.layout_type}) {
            android.view.View part = row.findViewById(id);
            if (part != null && part.isShown() && part.isEnabled() && part.hasOnClickListeners()) {
                row = part;
                break;
            }
        }
        row.performClick();
    }
}
