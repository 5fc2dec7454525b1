/*
 * Follows one expense claim on the applicant's own detail screen: urging the approver twice,
 * opening the track, withdrawing the case and deleting its record. The detail activity stays open
 * throughout, so each step waits on its text or menu state before tapping. The last check is that
 * the screen closes with RESULT_OK.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applicant's view of a case: urge the approver (once a day), see the track, withdraw it, delete the record. */
@RunWith(RobolectricTestRunner.class)
public class FlowCaseSimpleDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /**
     * The delete choice sits behind the more menu item, so that item's visibility stands for
     * whether delete is offered. The test waits for it after the withdrawal.
     */
    private static boolean offersDelete(Activity detail) {
        return OaTesting.optionsMenu(detail).findItem(R.id.menu_more).isVisible();
    }

    @Test
    public void urgeTrackWithdrawDelete() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        MyTaskActivityTest.fileClaim("出差打车");
        Activity detail = WorkflowTesting.openMine("费用报销");

        // the case above its buttons, which sit at the foot (the popup of 更多 opens above them)
        assertTrue(Screen.top(detail.findViewById(R.id.case_info)) < Screen.top(SocialTesting.waitForExact(detail, "催办")));
        SocialTesting.clickRow(detail, "催办");
        // The first urge of the day is accepted through the confirm dialog.
        OaTesting.chooseInDialog(detail.getString(R.string.my_task_confirm));
        // once a day only
        Guards.waitForTap(SocialTesting.waitForExact(detail, "催办"));
        SocialTesting.clickRow(detail, "催办");
        OaTesting.chooseInDialog(detail.getString(R.string.my_task_know));
        // The status line opens the track, where the urge must appear as an entry by the
        // applicant.
        ServicesTesting.tap(detail.findViewById(R.id.tv_status_content));
        SocialTesting.waitForText(ServicesTesting.next(), "Cai Chen 催办");

        WorkflowTesting.more(detail, "撤销");
        OaTesting.chooseInDialog("确定");
        SocialTesting.waitForText(detail, "已取消");
        // The menu is clicked only after it has been rebuilt for the cancelled case.
        StandIn.waitFor(() -> offersDelete(detail));
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        OaTesting.chooseInDialog("删除任务记录");
        OaTesting.chooseInDialog(detail.getString(R.string.confirm));
        StandIn.waitFor(detail::isFinishing);
        // The detail hands RESULT_OK back once the record is deleted.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
