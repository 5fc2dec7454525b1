package com.taltevo.android.oa.punch.activity;

import android.app.Activity;

import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.oa.punch.fragment.PunchFragmentTest;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.workflow.WorkflowTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Today's punch in the records, with the shift; a late punch offers the abnormal-punch request
 * form, whose request the approver reads as the punch it is about.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchRecordActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void recordsShowTodayAndTheShift_latePunchOpensTheRequestForm() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity punch = PunchFragmentTest.clockIn();

        shadowOf(punch).clickMenuItem(3);
        Activity records = ServicesTesting.next();
        SocialTesting.waitForText(records, "早班");
        SocialTesting.waitForText(records, "打卡时间");
        ServicesTesting.tap(records, "异常申请");
        Activity form = ServicesTesting.next();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        SocialTesting.waitForText(form, today);
        SocialTesting.waitForText(form, "上班");
        OaTesting.write(form, "原因", "忘带工牌");
        OaTesting.tapExactly(form, "提交");
        StandIn.waitFor(form::isFinishing);

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity detail = WorkflowTesting.openTodo("打卡异常");
        SocialTesting.waitForText(detail, today + " 上班");
        SocialTesting.waitForExact(detail, "忘带工牌");
    }
}
