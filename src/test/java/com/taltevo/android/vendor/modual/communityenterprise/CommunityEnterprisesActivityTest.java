package com.taltevo.android.vendor.modual.communityenterprise;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The park's enterprises, filtered by building, and one enterprise's detail. */
@RunWith(RobolectricTestRunner.class)
public class CommunityEnterprisesActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void enterprisesByBuildingThenDetail() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity list = ServicesTesting.item("Enterprises");
        ServicesTesting.waitForText(list, "Bluebird Design");
        shadowOf(list).clickMenuItem(R.id.action_filter);
        Activity buildings = ServicesTesting.next();
        ServicesTesting.tap(buildings, "Tower 1");
        ServicesTesting.returnResult(list, buildings);
        StandIn.waitFor(() ->
                ServicesTesting.findText(list.getWindow().getDecorView(), "Bluebird Design") == null);

        ServicesTesting.tap(list, "Orion Works");
        Activity detail = ServicesTesting.next();
        ServicesTesting.waitForText(detail, "Tower 1, 15F");
        detail.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }
}
