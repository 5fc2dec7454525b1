/*
 * Walks a user through applying for a provider's service and then the records of that application,
 * and checks a provider whose apply button brings a refusal dialog instead of a form. Both tests
 * start the services server, log Cai on and open the "Providers" item; stop() shuts the server
 * down after each.
 */
package com.taltevo.android.vendor.modual.servicealliance.activity;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.ServicesEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for a provider's service, then my applications and one application's detail; a provider that takes none. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAllianceApplyActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void applyThenSeeMyApplication() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity categories = ServicesTesting.item("Providers");
        ServicesTesting.tap(categories, "Legal");
        Activity list = ServicesTesting.next();
        ServicesTesting.tapRow(ServicesTesting.waitForText(list, "Harbor Law Office"));
        Activity detail = ServicesTesting.next();
        // The click only queues the next screen; idle runs the main looper so next() finds it.
        detail.findViewById(R.id.tv_apply).performClick();
        AppStart.idle();
        Activity apply = ServicesTesting.next();
        assertTrue(apply instanceof ServiceAllianceApplyActivity);
        AppStart.type(apply, R.id.et_name, "Cai Chen");
        AppStart.type(apply, R.id.et_remark, "Company registration");
        apply.findViewById(R.id.btn_submit).performClick();
        // The form finishes after submitting; exactly one request then sits on the server, so one
        // submit sends one request.
        StandIn.waitFor(apply::isFinishing);
        assertEquals(1, server.part(ServicesEndpoints.class).requests.size());

        // Reopens the form from its own intent, because the finished screen can no longer take the
        // menu tap that leads to the records.
        Activity again = AppStart.show(apply.getIntent());
        shadowOf(again).clickMenuItem(R.id.menu_apply_records);
        Activity records = ServicesTesting.next();
        // The record's row shows the name typed in the form.
        ServicesTesting.tap(records, "Cai Chen");
        Activity info = ServicesTesting.next();
        ServicesTesting.waitForText(info, "Company registration");
    }

    @Test
    public void aProviderThatTakesNoApplications() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity categories = ServicesTesting.item("Providers");
        // the category's one provider opens at once
        ServicesTesting.tap(categories, "Printing");
        Activity detail = ServicesTesting.next();
        detail.findViewById(R.id.tv_apply).performClick();
        AppStart.idle();
        // Screen.text gathers the text of the dialog's whole view tree, so the message is found
        // wherever the dialog puts it.
        assertTrue(Screen.text(Screen.dialog().getWindow().getDecorView()).contains("暂不能申请该服务"));
        // No form was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
