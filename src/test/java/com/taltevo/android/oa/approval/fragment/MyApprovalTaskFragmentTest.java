/*
 * Follows one claim through three users' approval lists. CAI files it with
 * MyTaskActivityTest.fileClaim. ADA opens it from her pending list, rejects it, and finds it under
 * her done tab, and BEN then finds it under his copied-to-me tab. myApprovals opens the approvals
 * screen from the home item for whoever is logged on, so each logOn must come before its call.
 */
package com.taltevo.android.oa.approval.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.vendor.modual.workflow.MyTaskActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** My approvals: the claim waits for the approver, who rejects it; it moves to her done tab and the person copied sees it. */
@RunWith(RobolectricTestRunner.class)
public class MyApprovalTaskFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    private static Activity myApprovals() {
        Activity home = ServicesTesting.item("审批");
        ServicesTesting.tap(home, "我的审批");
        return ServicesTesting.next();
    }

    @Test
    public void rejectFromTodo_showsInDoneAndCopiedToMe() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // Reuses the claim filing from another test class to create the claim that ADA and BEN
        // then look for.
        MyTaskActivityTest.fileClaim("团建餐费");

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity mine = myApprovals();
        ServicesTesting.tap(mine, "费用报销");
        Activity detail = ServicesTesting.next();
        OaTesting.tapExactly(detail, "驳回");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SocialTesting.waitForText(detail, "已驳回");

        // The approvals screen stays open behind the detail, so its tab is switched without
        // reopening it.
        OaTesting.tapExactly(mine, "已审批");
        SocialTesting.waitForText(mine, "费用报销");

        ServicesTesting.logOn(ServicesTesting.BEN);
        Activity copied = myApprovals();
        OaTesting.tapExactly(copied, "抄送我");
        SocialTesting.waitForText(copied, "费用报销");
    }
}
