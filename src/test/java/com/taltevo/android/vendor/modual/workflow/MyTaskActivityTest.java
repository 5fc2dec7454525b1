package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.oa.approval.rest.PostGeneralFormRequest;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.general_approval.PostApprovalFormItem;
import com.taltevo.rest.general_approval.PostApprovalFormTextValue;
import com.taltevo.rest.general_approval.PostGeneralFormCommand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * My tasks: a claim waits for the first approver, who agrees and picks the next handler; it then
 * shows as done for her and as to do for the next one, and among the applicant's applications.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTaskActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** The logged-on user files an expense claim (as the approval form would). */
    public static void fileClaim(String title) {
        PostGeneralFormCommand cmd = new PostGeneralFormCommand();
        cmd.setSourceId(601L);
        cmd.setSourceType("GENERAL_APPROVE");
        List<PostApprovalFormItem> values = new ArrayList<>();
        String[][] fields = {{"title", title}, {"price", "3"}, {"count", "2"}};
        for (String[] field : fields) {
            PostApprovalFormTextValue text = new PostApprovalFormTextValue();
            text.setText(field[1]);
            PostApprovalFormItem item = new PostApprovalFormItem();
            item.setFieldName(field[0]);
            item.setFieldValue(GsonHelper.toJson(text));
            values.add(item);
        }
        cmd.setValues(values);
        PostGeneralFormRequest request = new PostGeneralFormRequest(TaltevoApp.getContext(), cmd);
        boolean[] done = new boolean[1];
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                done[0] = true;
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                throw new AssertionError(errDesc);
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }
        });
        RestRequestManager.addRequest(request.call(), "test");
        StandIn.waitFor(() -> done[0]);
    }

    @Test
    public void approveAndPickTheNextHandler_caseMovesOn() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        fileClaim("出差打车");

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity tasks = ServicesTesting.open("zl://workflow/tasks");
        ServicesTesting.tap(tasks, "费用报销");
        Activity detail = ServicesTesting.next();
        SocialTesting.waitForText(detail, "出差打车");
        OaTesting.tapExactly(detail, "同意");
        Activity fire = ServicesTesting.next();
        fire.findViewById(R.id.handler_container).performClick();
        Activity next = ServicesTesting.next();
        SocialTesting.waitForText(next, OaTesting.BEN_NAME);
        next.findViewById(R.id.checkbox).performClick();
        shadowOf(next).clickMenuItem(R.id.menu_confirm);
        SocialTesting.waitForText(fire, OaTesting.BEN_NAME);
        shadowOf(fire).clickMenuItem(R.id.menu_action_submit);
        StandIn.waitFor(fire::isFinishing);

        Activity again = ServicesTesting.open("zl://workflow/tasks");
        ServicesTesting.tap(again, RuntimeEnvironment.getApplication().getString(R.string.my_task_done));
        SocialTesting.waitForText(again, "费用报销");

        ServicesTesting.logOn(ServicesTesting.BEN);
        SocialTesting.waitForText(ServicesTesting.open("zl://workflow/tasks"), "费用报销");

        ServicesTesting.logOn(ServicesTesting.CAI);
        MyTaskApplyActivity.actionActivity(RuntimeEnvironment.getApplication());
        SocialTesting.waitForText(ServicesTesting.next(), "费用报销");
    }
}
