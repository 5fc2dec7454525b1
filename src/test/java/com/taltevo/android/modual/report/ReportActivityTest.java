/*
 * Covers two ways into the report screen and checks the feedback record the StandInServer stores
 * for each submit. In the first test, ANN posts a topic and BOB opens it, reaches the report
 * screen through the more menu, picks the fourth reason, writes a note and confirms. The stored
 * fields must name the topic, the fraud category, the note, and BOB as both contact and user. In
 * the second test, the screen is opened through the router with query values and submitted without
 * a reason. Its record must carry those values and the others category.
 */
package com.taltevo.android.modual.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.server.AccountEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reporting a topic from its detail page: a reason and a note go to the operator. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    @Test
    public void reportATopicWithAReason() throws Exception {
        server = ForumTesting.start();
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "Cheap watches", "content", "Click here");
        ForumTesting.logOn(server, ForumTesting.BOB);
        Activity detail = ServicesTesting.open("zl://post/d?forumId=1&topicId=" + id);
        ServicesTesting.waitForText(detail, "Click here");
        // Clears the recorded starts so that ServicesTesting.next below yields the report screen
        // and not an earlier start.
        AppStart.forgetStarted();
        shadowOf(detail).clickMenuItem(R.id.menu_more);
        ForumTesting.chooseInDialog(detail.getString(R.string.menu_report));
        Activity report = ServicesTesting.next();

        ListView reasons = (ListView) report.findViewById(R.id.report_lv);
        // Position 3, the fourth row, is the reason that must come out as CONTENT_CATEGORY_DEFRAUD
        // in the stored record.
        reasons.performItemClick(reasons.getChildAt(3), 3, 3);
        AppStart.type(report, R.id.report_et_content, "A scam");
        report.findViewById(R.id.report_button_confirm).performClick();
        // Confirming shows a dialog; its positive button is pressed before the screen is expected
        // to be finishing.
        StandIn.waitFor(() -> Screen.dialog() != null);
        ((AlertDialog) Screen.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(report.isFinishing());

        // Each submit is kept as a map of string fields, so expected numbers are turned into
        // strings with String.valueOf.
        Map<String, String> sent = server.part(AccountEndpoints.class).feedback.get(0);
        assertEquals(String.valueOf(ReportConstant.FEEDBACK_TYPE_REPORT), sent.get("feedbackType"));
        assertEquals(String.valueOf(ReportConstant.TARGET_TYPE_TOPIC), sent.get("targetType"));
        assertEquals(String.valueOf(id), sent.get("targetId"));
        assertEquals(String.valueOf(ReportConstant.CONTENT_CATEGORY_DEFRAUD), sent.get("contentCategory"));
        assertEquals("A scam", sent.get("content"));
        assertEquals(ForumTesting.BOB, sent.get("contact"));
        // userId must be the numeric id the server gave BOB's account.
        assertEquals(String.valueOf(server.part(CoreEndpoints.class).account(ForumTesting.BOB).id), sent.get("userId"));
    }

    /** The report/detail route hands its typed values on; with no reason picked the category is "others". */
    @Test
    public void complaintThroughTheRouteWithoutAReason() throws Exception {
        server = MainTesting.start();
        MainActivity main = MainTesting.openMain(MainTesting.MIA);
        AppStart.forgetStarted();
        // feedback_type=2 and target_type=2 must come out as FEEDBACK_TYPE_COMPLAINT and
        // TARGET_TYPE_ADDRESS, and target_id 77 must pass through unchanged.
        Router.open(main, "zl://report/detail?feedback_type=2&target_type=2&target_id=77");
        Activity report = ServicesTesting.next();
        AppStart.type(report, R.id.report_et_content, "Noise at night");
        report.findViewById(R.id.report_button_confirm).performClick();
        StandIn.waitFor(() -> Screen.dialog() != null);

        // Read as soon as the dialog shows, without pressing it, so the record must already be
        // stored by then.
        Map<String, String> sent = server.part(AccountEndpoints.class).feedback.get(0);
        assertEquals(String.valueOf(ReportConstant.FEEDBACK_TYPE_COMPLAINT), sent.get("feedbackType"));
        assertEquals(String.valueOf(ReportConstant.TARGET_TYPE_ADDRESS), sent.get("targetType"));
        assertEquals("77", sent.get("targetId"));
        assertEquals(String.valueOf(ReportConstant.CONTENT_CATEGORY_OTHERS), sent.get("contentCategory"));
    }
}
