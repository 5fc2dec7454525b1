package com.taltevo.android.modual.address;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place of a new event is set on the map, where the phone is; the event form keeps its position. */
@RunWith(RobolectricTestRunner.class)
public class LocateAddressActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void thePlaceIsWhereThePhoneIs() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.phoneAt(22.561, 113.971);
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity list = ServicesTesting.item("Events");
        StandIn.waitFor(() -> list.findViewById(R.id.fab).isShown());
        list.findViewById(R.id.fab).performClick();
        Activity form = ServicesTesting.next();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        form.findViewById(R.id.address_container).performClick();
        Activity map = ServicesTesting.next();
        assertEquals(LocateAddressActivity.class, map.getClass());
        // the toolbar and the search bar on top, the map filling the screen below them
        View shownMap = map.findViewById(R.id.my_map_view);
        assertTrue(Screen.top(map.findViewById(R.id.relative_onblur)) < Screen.top(shownMap));
        assertTrue(shownMap.getHeight() > map.getWindow().getDecorView().getHeight() / 2);
        shadowOf(map).clickMenuItem(R.id.menu_locate_address_ok);
        StandIn.waitFor(map::isFinishing);

        // the form holds the place: the map opens there again (a second tap, past the repeat guard)
        Guards.waitForTap(form.findViewById(R.id.address_container));
        form.findViewById(R.id.address_container).performClick();
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(22.561, again.getDoubleExtra("key_latitude", 0), 1e-6);
        assertEquals(113.971, again.getDoubleExtra("key_longitude", 0), 1e-6);
    }
}
