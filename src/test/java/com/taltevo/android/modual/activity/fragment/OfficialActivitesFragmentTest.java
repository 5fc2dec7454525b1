package com.taltevo.android.modual.activity.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;

import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browsing the community's official events, and events by tag in the exchange hall. */
@RunWith(RobolectricTestRunner.class)
public class OfficialActivitesFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void officialEventsThenEventsByTag() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity official = ServicesTesting.item("Events");
        View fair = ServicesTesting.waitForText(official, "Spring Garden Fair");
        // the tag ("Fair") set apart from the title
        assertEquals("|", ((TextView) ((View) fair.getParent()).findViewById(R.id.tv_title_separator)).getText().toString());
        assertNotNull(ServicesTesting.findText(official.getWindow().getDecorView(), "Cooking Class"));
        assertNull(ServicesTesting.findText(official.getWindow().getDecorView(), "Morning Run"));

        Activity hall = ServicesTesting.item("Hall");
        // an event's title above its place
        assertTrue(Screen.top(ServicesTesting.waitForText(hall, "Morning Run")) < Screen.top(ServicesTesting.waitForText(hall, "Lake gate")));
        assertNull(ServicesTesting.findText(hall.getWindow().getDecorView(), "Spring Garden Fair"));
    }
}
