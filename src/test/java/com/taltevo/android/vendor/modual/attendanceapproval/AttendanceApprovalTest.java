/*
 * ServicesTesting.CAI files two requests from the "考勤打卡" item through ask, using menu ids 1 and 2.
 * ServicesTesting.ADA then agrees to the "加班" request and rejects "事假", first without a reason,
 * which is refused with a toast, then with one. Back as CAI, the first page of "我的审批" shows the
 * empty message, and the "事假" detail shows "已驳回" with the reason. All steps share one server;
 * logOn switches between the accounts.
 */
package com.taltevo.android.vendor.modual.attendanceapproval;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking for leave and overtime from the punch clock; the approver agrees to the newest (overtime)
 * and rejects the leave with a reason; the applicant no longer finds them waiting, and reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceApprovalTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** Fills the request form (inputs in order: from, to, reason) and submits it. */
    private static void ask(Activity punch, int menuId) {
        shadowOf(punch).clickMenuItem(menuId);
        Activity form = ServicesTesting.next();
        AppStart.idle();
        LinearLayout fields = (LinearLayout) ((android.view.ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        int input = 0;
        String[] values = {"2030-01-02 09:00", "2030-01-02 18:00", "家里有事"};
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof EditText) {
                ((EditText) fields.getChildAt(i)).setText(values[input++]);
            }
        }
        OaTesting.tapExactly(form, "提交");
        StandIn.waitFor(form::isFinishing);
    }

    @Test
    public void askForLeaveAndOvertime_approverAgreesAndRejects() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity punch = ServicesTesting.item("考勤打卡");
        ask(punch, 1);
        // The second request is the newer one, and the approval step below expects it to be the
        // one agreed to.
        ask(punch, 2);

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity approvals = ServicesTesting.item("我的审批");
        SocialTesting.waitForText(approvals, "事假");
        SocialTesting.waitForText(approvals, "加班");
        OaTesting.tapExactly(approvals, "同意");
        // The disappearance of "加班" confirms that the "同意" tap applied to that request and left
        // "事假" waiting.
        StandIn.waitFor(() -> !ServicesTesting.shows(approvals, "加班"));

        OaTesting.tapExactly(approvals, "驳回");
        Activity reject = ServicesTesting.next();
        shadowOf(reject).clickMenuItem(R.id.menu_option_reject);
        // Sending with an empty reason only shows this toast and keeps the screen open. The reason
        // is typed afterwards and the same item is clicked again.
        assertEquals("请填写驳回理由", ShadowToast.getTextOfLatestToast());
        Guards.waitForTap(reject, R.id.menu_option_reject);
        ((EditText) reject.findViewById(R.id.et_edit_text)).setText("人手不足");
        shadowOf(reject).clickMenuItem(R.id.menu_option_reject);
        StandIn.waitFor(reject::isFinishing);

        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity mine = ServicesTesting.item("我的审批");
        // The adapter's item 0 is polled until its view exists and shows load_data_empty_default.
        Fragment waiting = ((FragmentPagerAdapter) ((ViewPager) mine.findViewById(R.id.view_pager)).getAdapter()).getItem(0);
        StandIn.waitFor(() -> waiting.getView() != null
                && SocialTesting.findText(waiting.getView(), mine.getString(R.string.load_data_empty_default)) != null);
        ServicesTesting.tap(mine, "事假");
        Activity detail = ServicesTesting.next();
        SocialTesting.waitForText(detail, "已驳回");
        SocialTesting.waitForText(detail, "人手不足");
    }
}
