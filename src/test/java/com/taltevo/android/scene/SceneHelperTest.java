package com.taltevo.android.scene;

import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * B11: switching the current scene from the launchpad's title makes the launchpad show the other
 * community's content.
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

        ServicesTesting.tap(main.getToolbar().findViewWithTag(com.taltevo.android.vendor.main.view.CurrentAccountInfoView.VIEW_TAG));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> ServicesTesting.findText(dialog.getWindow().getDecorView(), "Tech Park") != null);
        android.view.View row = ServicesTesting.findText(dialog.getWindow().getDecorView(), "Tech Park");
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();

        StandIn.waitFor(() -> ServicesTesting.shows(main, "Meeting rooms"));
        assertEquals("community-1002", SceneHelper.getToken());
        assertFalse(ServicesTesting.shows(main, "Hotlines"));
        StandIn.waitFor(() -> ServicesTesting.shows(main, "Tech talk on Friday") && !ServicesTesting.shows(main, "Garden fair"));
    }
}
