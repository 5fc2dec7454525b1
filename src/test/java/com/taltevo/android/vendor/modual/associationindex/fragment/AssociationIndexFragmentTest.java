/*
 * Logs on as ServicesTesting.CAI, opens the "Association" item, waits for the tab titles "活动" and
 * "Legal", and checks by screen position that the toolbar lies above the custom tab layout.
 */
package com.taltevo.android.vendor.modual.associationindex.fragment;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;

/** The association home: its tabs from the operator's layout, the first one a service alliance. */
@RunWith(RobolectricTestRunner.class)
public class AssociationIndexFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void tabsFromTheLayout() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity home = ServicesTesting.item("Association");
        // Both titles must appear for the test to pass; waitForText covers the time the layout
        // takes to load.
        ServicesTesting.waitForText(home, "活动");
        ServicesTesting.waitForText(home, "Legal");
        // the toolbar on top of the tabs
        assertTrue(Screen.top(home.findViewById(R.id.toolbar)) < Screen.top(home.findViewById(R.id.custom_tab_layout)));
    }
}
