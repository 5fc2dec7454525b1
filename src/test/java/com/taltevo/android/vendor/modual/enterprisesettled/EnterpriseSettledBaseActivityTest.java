package com.taltevo.android.vendor.modual.enterprisesettled;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServicesEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The park's lease projects and spaces for rent: a project's detail and its settle-in
 * application, a space's detail and booking a viewing.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSettledBaseActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void projectsAndSpacesThenApplyAndBook() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity settle = ServicesTesting.open("zl://park-service/settle?displayName=Settle&rentType=1&categoryId=0");
        ServicesTesting.tap(settle, "Tech Park");
        Activity project = ServicesTesting.next();
        ServicesTesting.waitForText(project, "Offices from 50 to 2000 square metres.");
        ServicesTesting.tap(project, "申请入驻");
        Activity apply = ServicesTesting.next();
        assertTrue(apply instanceof SettleApplyActivity);
        AppStart.type(apply, R.id.et_name, "Cai Chen");
        AppStart.type(apply, R.id.et_area_needs, "200");
        apply.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(apply::isFinishing);

        ServicesTesting.tap(settle, "招租信息");
        ServicesTesting.tap(settle, "1201");
        Activity space = ServicesTesting.next();
        ServicesTesting.waitForText(space, "South facing, furnished.");
        ServicesTesting.waitForText(space, "9000");
        ServicesTesting.tap(space, "预约看房");
        Activity booking = ServicesTesting.next();
        ServicesTesting.waitForText(booking, "1201");
        booking.findViewById(R.id.btn_submit).performClick();
        StandIn.waitFor(booking::isFinishing);
        assertEquals(2, server.part(ServicesEndpoints.class).applications.size());
    }
}
