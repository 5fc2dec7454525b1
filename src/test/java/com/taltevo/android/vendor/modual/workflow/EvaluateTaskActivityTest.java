/*
 * Drives an expense claim through two approvers and then has the applicant evaluate it: once
 * through the screens, and once in landscape, where the rating list shows a single row. Each test
 * starts its own server and the @After hook stops it. The order of logOn calls decides whose tasks
 * each screen shows. The direct calls that name flowCaseId 1 expect the one claim filed in that
 * test.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The approver adds a postscript (a comment) and passes the claim on; once it is approved the
 * applicant reads the postscript in the case's log and evaluates the handling; an evaluation
 * without stars is refused. Rated rows scrolled off the screen are sent under their own ids.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTaskActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void postscriptReadAndCaseEvaluated() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // Filed as CAI, so CAI is the applicant and the first to-do lands with ADA, who handles it
        // next.
        MyTaskActivityTest.fileClaim("出差打车");

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity todo = WorkflowTesting.openTodo("费用报销");
        SocialTesting.waitForText(todo, "出差打车");
        // The postscript is posted from its own comment screen. Waiting for that screen to finish
        // keeps the pass-on below from running before the comment is saved.
        WorkflowTesting.more(todo, "评论");
        Activity comment = ServicesTesting.next();
        ((EditText) comment.findViewById(R.id.et_edit_text)).setText("请补上发票");
        org.robolectric.Shadows.shadowOf(comment).clickMenuItem(R.id.menu_action_submit);
        StandIn.waitFor(comment::isFinishing);
        // agreeAndPass picks BEN as the next handler, which is why BEN, not CAI, finishes the case
        // next.
        WorkflowTesting.agreeAndPass(todo, OaTesting.BEN_NAME);

        ServicesTesting.logOn(ServicesTesting.BEN);
        Activity last = WorkflowTesting.openTodo("费用报销");
        // BEN's approval is the last step, and the case must read as completed before the
        // applicant evaluates it below.
        SocialTesting.clickRow(last, "同意");
        OaTesting.chooseInDialog("确定");
        SocialTesting.waitForText(last, "已完成");

        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity mine = WorkflowTesting.openMine("费用报销");
        // The last track entry opens the case's log. Tapping the postscript there opens its own
        // screen, which must show the same text.
        mine.findViewById(R.id.layout_last_track).performClick();
        Activity track = ServicesTesting.next();
        ServicesTesting.tap(track, "请补上发票");
        SocialTesting.waitForText(ServicesTesting.next(), "请补上发票");

        // A postEvaluate call with only a case id and no rating must fail. The refusal comes back
        // as an AssertionError whose message must carry the please-rate text.
        AssertionError refused = assertThrows(AssertionError.class,
                () -> SocialTesting.call(server, ServicesTesting.CAI, "/flow/postEvaluate", "flowCaseId", "1"));
        assertTrue(refused.getMessage().contains("请评分"));
        SocialTesting.clickRow(mine, "评价");
        Activity evaluate = ServicesTesting.next();
        ListView items = evaluate.findViewById(R.id.listView);
        // Two rating rows are expected, and waiting on the child count makes sure both exist
        // before their star bars are touched.
        StandIn.waitFor(() -> items.getChildCount() == 2);
        // the row with a note first: rating the plain star row last must still enable submit
        for (int i = 1; i >= 0; i--) {
            ((ViewGroup) items.getChildAt(i).findViewById(R.id.evaluate_star)).getChildAt(3).performClick();
        }
        // Both rows had child 3 of their star bar clicked, row 1 first and row 0 last, so submit
        // must be enabled whichever row was rated last.
        assertTrue(evaluate.findViewById(R.id.submit).isEnabled());
        evaluate.findViewById(R.id.submit).performClick();
        // Waiting for the screen to finish ends the test only after the submit has been handled.
        StandIn.waitFor(evaluate::isFinishing);
    }

    /**
     * In landscape only one row fits, so the second row is reached by scrolling and reuses child
     * slot 0.
     */
    @Test
    @Config(qualifiers = "land")
    public void rowsScrolledOffAreSent() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        MyTaskActivityTest.fileClaim("出差打车");
        // ADA and then BEN each fire button 100 on the server directly, moving the case past both
        // approvers without their screens.
        SocialTesting.call(server, ServicesTesting.ADA, "/flow/fireButton", "buttonId", "100");
        SocialTesting.call(server, ServicesTesting.BEN, "/flow/fireButton", "buttonId", "100");
        SocialTesting.clickRow(WorkflowTesting.openMine("费用报销"), "评价");
        Activity evaluate = ServicesTesting.next();
        ListView items = evaluate.findViewById(R.id.listView);
        // Only one child exists in landscape, and the row-0 indexing below depends on that.
        StandIn.waitFor(() -> items.getChildCount() == 1);
        // the phone is held sideways: one row shows at a time
        ((ViewGroup) items.getChildAt(0).findViewById(R.id.evaluate_star)).getChildAt(3).performClick();
        // Selecting position 1 scrolls the list. Idling lets child 0 be rebound to the second row
        // before its note and stars are set.
        items.setSelection(1);
        AppStart.idle();
        ((EditText) items.getChildAt(0).findViewById(R.id.et_note)).setText("回复很及时");
        ((ViewGroup) items.getChildAt(0).findViewById(R.id.evaluate_star)).getChildAt(2).performClick();
        evaluate.findViewById(R.id.submit).performClick();
        StandIn.waitFor(evaluate::isFinishing);
        // Reads back what the server stored for case 1; each entry carries star, name and content.
        JsonArray sent = SocialTesting.call(server, ServicesTesting.CAI, "/flow/getEvaluateInfo", "flowCaseId", "1").getAsJsonArray("results");
        assertEquals(2, sent.size());
        // Child 3 of the first row's star bar gave 4 stars, so star child index i means i + 1
        // stars.
        assertEquals(4, sent.get(0).getAsJsonObject().get("star").getAsInt());
        JsonObject second = sent.get(1).getAsJsonObject();
        // The second row's child 2 gave 3 stars, and its note survived the scroll. This shows the
        // off-screen row was sent as its own entry and did not overwrite the first.
        assertEquals("服务态度 3 回复很及时", second.get("name").getAsString() + " " + second.get("star") + " "
                + second.get("content").getAsString());
    }
}
