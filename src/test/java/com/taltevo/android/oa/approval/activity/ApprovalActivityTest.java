package com.taltevo.android.oa.approval.activity;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Choosing an approval type, filling its form (the total follows its formula) and submitting it; an empty required field is refused. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void fillAndSubmitAnExpenseClaim_emptyTitleIsRefused() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity home = ServicesTesting.open("zl://approval/list?displayName=审批");
        ServicesTesting.tap(home, "发起审批");
        Activity types = ServicesTesting.next();
        ServicesTesting.tap(types, "费用报销");
        Activity form = ServicesTesting.next();

        OaTesting.input(form, "单价").setText("3");
        OaTesting.input(form, "数量").setText("2");
        AppStart.idle();
        assertEquals("6", OaTesting.input(form, "合计").getText().toString());

        OaTesting.tapExactly(form, "提交");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        OaTesting.input(form, "标题").setText("出差打车");
        ServicesTesting.tap(form.findViewById(R.id.tv_edit_text_building_content));
        OaTesting.chooseInDialog("A栋-101");
        OaTesting.chooseInDialog("确定");
        OaTesting.pause();
        OaTesting.tapExactly(form, "提交");
        StandIn.waitFor(form::isFinishing);

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity tasks = ServicesTesting.open("zl://workflow/tasks");
        SocialTesting.waitForText(tasks, "费用报销");
    }
}
