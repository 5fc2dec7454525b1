/*
 * Files claims the way the approval form would, then walks them through approvers by switching the
 * logged-on user and checks where each case shows afterwards. fileClaim is public and static so
 * the other workflow tests build their cases with it; it posts through the request queue and
 * blocks until the server answers. Each test starts a server that the @After hook stops. Screens
 * are chained with ServicesTesting.next, and pickers started for a result are driven by hand, with
 * their result handed back to the waiting activity.
 */
package com.taltevo.android.vendor.modual.workflow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My tasks: a claim waits for the first approver, who agrees and picks the next handler; it then
 * shows as done for her and as to do for the next one, and among the applicant's applications.
 * A case commented on with a picture and passed to a colleague is his to do; a case whose approver
 * picks a branch goes to that branch's approver; a case withdrawn while open is not handled twice.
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
        // Every claim filed here targets the same source: id 601 of type GENERAL_APPROVE.
        PostGeneralFormCommand cmd = new PostGeneralFormCommand();
        cmd.setSourceId(601L);
        cmd.setSourceType("GENERAL_APPROVE");
        List<PostApprovalFormItem> values = new ArrayList<>();
        // Each value is wrapped as a text value, so price 3 and count 2 travel as the strings "3"
        // and "2", not as numbers.
        String[][] fields = {{"title", title}, {"price", "3"}, {"count", "2"}};
        for (String[] field : fields) {
            PostApprovalFormTextValue text = new PostApprovalFormTextValue();
            text.setText(field[1]);
            PostApprovalFormItem item = new PostApprovalFormItem();
            item.setFieldName(field[0]);
            // The item's value is the JSON of the text wrapper, not the raw text.
            item.setFieldValue(GsonHelper.toJson(text));
            values.add(item);
        }
        cmd.setValues(values);
        PostGeneralFormRequest request = new PostGeneralFormRequest(TaltevoApp.getContext(), cmd);
        // A one-element array lets the anonymous callback set the flag that the wait below polls.
        boolean[] done = new boolean[1];
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                done[0] = true;
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                // A REST error throws an AssertionError carrying the server's description rather
                // than setting the flag.
                throw new AssertionError(errDesc);
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }
        });
        // The callback is set before the request is queued, so it is in place before any answer
        // can arrive.
        RestRequestManager.addRequest(request.call(), "test");
        // Blocks until onRestComplete has set the flag, so the claim exists on the server before
        // the caller logs on as someone else.
        StandIn.waitFor(() -> done[0]);
    }

    @Test
    public void approveAndPickTheNextHandler_caseMovesOn() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        fileClaim("出差打车");

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity tasks = ServicesTesting.item("我的任务");
        ServicesTesting.tap(tasks, "费用报销");
        Activity detail = ServicesTesting.next();
        SocialTesting.waitForText(detail, "出差打车");
        // ADA holds the first to-do. Tapping exactly the agree button opens the fire screen, where
        // the next handler is chosen.
        OaTesting.tapExactly(detail, "同意");
        Activity fire = ServicesTesting.next();
        fire.findViewById(R.id.handler_container).performClick();
        Activity next = ServicesTesting.next();
        SocialTesting.waitForText(next, OaTesting.BEN_NAME);
        // Ticking BEN and confirming returns the pick to the fire screen, which must show his name
        // before submit.
        next.findViewById(R.id.checkbox).performClick();
        shadowOf(next).clickMenuItem(R.id.menu_confirm);
        SocialTesting.waitForText(fire, OaTesting.BEN_NAME);
        shadowOf(fire).clickMenuItem(R.id.menu_action_submit);
        // Waiting for the fire screen to finish keeps the list checks below from reading the state
        // before submit.
        StandIn.waitFor(fire::isFinishing);

        Activity again = ServicesTesting.item("我的任务");
        // Having passed the case on, ADA finds it in her done tab.
        ServicesTesting.tap(again, RuntimeEnvironment.getApplication().getString(R.string.my_task_done));
        SocialTesting.waitForText(again, "费用报销");

        ServicesTesting.logOn(ServicesTesting.BEN);
        // BEN now has the case to do.
        SocialTesting.waitForText(ServicesTesting.item("我的任务"), "费用报销");

        ServicesTesting.logOn(ServicesTesting.CAI);
        // Opening the applications list directly shows the case among CAI's own applications.
        MyTaskApplyActivity.actionActivity(RuntimeEnvironment.getApplication());
        SocialTesting.waitForText(ServicesTesting.next(), "费用报销");
    }

    @Test
    public void commentWithAPicture_thenTransfer_caseGoesToTheColleague() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        fileClaim("出差打车");

        ServicesTesting.logOn(ServicesTesting.ADA);
        // Storage and camera permissions are granted up front so the picture chooser is not held
        // up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity todo = WorkflowTesting.openTodo("费用报销");
        SocialTesting.waitForText(todo, "出差打车");
        WorkflowTesting.more(todo, "评论");
        Activity comment = ServicesTesting.next();
        ((EditText) comment.findViewById(R.id.et_edit_text)).setText("发票看不清");
        comment.findViewById(R.id.media_type_chooser).performClick();
        OaTesting.chooseInDialog(comment.getString(R.string.picture_album));
        // Choosing the album starts an activity for a result. Instead of running it, the test
        // answers that request with one image under the files extra.
        ShadowActivity.IntentForResult album = shadowOf(comment).getNextStartedActivityForResult();
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(ForumTesting.picture("invoice.png")));
        shadowOf(comment).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", images));
        AppStart.forgetStarted();
        shadowOf(comment).clickMenuItem(R.id.menu_action_submit);
        StandIn.waitFor(comment::isFinishing);

        WorkflowTesting.more(todo, "转交");
        Activity transfer = ServicesTesting.next();
        transfer.findViewById(R.id.handler_container).performClick();
        // The contacts picker is shown from the intent the transfer screen started for a result.
        // BEN is ticked and submitted there, and handBack returns that result to the waiting
        // transfer screen.
        ShadowActivity.IntentForResult choosing = shadowOf(transfer).getNextStartedActivityForResult();
        Activity contacts = AppStart.show(choosing.intent);
        SocialTesting.clickRow(contacts, OaTesting.BEN_NAME);
        shadowOf(contacts).clickMenuItem(R.id.menu_action_submit);
        SocialTesting.handBack(transfer, choosing, contacts);
        SocialTesting.waitForText(transfer, OaTesting.BEN_NAME);
        shadowOf(transfer).clickMenuItem(R.id.menu_action_submit);
        StandIn.waitFor(transfer::isFinishing);

        // the comment's picture was uploaded and kept with it
        String postscript = SocialTesting.call(server, ServicesTesting.BEN, "/flow/getSubjectById", "subjectId", "1").toString();
        // The fetched subject is the failure message, so a failing check shows what came back.
        assertTrue(postscript, postscript.contains("invoice.png"));
        ServicesTesting.logOn(ServicesTesting.BEN);
        // BEN, the new handler, sees the case with the postscript text in it.
        SocialTesting.waitForText(WorkflowTesting.openTodo("费用报销"), "发票看不清");
    }

    @Test
    public void approverPicksABranch_caseGoesToItsApprover() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        // This case is filed through the approval screens instead of fileClaim: a seal request
        // with only a title.
        Activity home = ServicesTesting.item("审批");
        ServicesTesting.tap(home, "发起审批");
        Activity types = ServicesTesting.next();
        ServicesTesting.tap(types, "用章申请");
        Activity form = ServicesTesting.next();
        OaTesting.input(form, "标题").setText("合同盖章");
        OaTesting.tapExactly(form, "提交");
        StandIn.waitFor(form::isFinishing);

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity todo = WorkflowTesting.openTodo("用章申请");
        SocialTesting.waitForText(todo, "合同盖章");
        OaTesting.tapExactly(todo, "同意");
        Activity fire = ServicesTesting.next();
        fire.findViewById(R.id.handler_skip_container).performClick();
        // The skip container opens the branch list for a result. Choosing the legal branch and
        // handing it back makes the fire screen show it.
        ShadowActivity.IntentForResult choosing = shadowOf(fire).getNextStartedActivityForResult();
        Activity branches = AppStart.show(choosing.intent);
        SocialTesting.clickRow(branches, "法务审批");
        SocialTesting.handBack(fire, choosing, branches);
        SocialTesting.waitForText(fire, "法务审批");
        shadowOf(fire).clickMenuItem(R.id.menu_action_submit);
        StandIn.waitFor(fire::isFinishing);

        ServicesTesting.logOn(ServicesTesting.BEN);
        // The case appears in BEN's tasks, so he is the chosen branch's approver.
        SocialTesting.waitForText(ServicesTesting.item("我的任务"), "用章申请");
    }

    @Test
    public void caseWithdrawnWhileOpen_handlerIsToldItIsHandled() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        fileClaim("出差打车");

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity todo = WorkflowTesting.openTodo("费用报销");
        SocialTesting.waitForText(todo, "出差打车");
        // meanwhile the applicant withdraws it (its first case's withdraw button)
        SocialTesting.call(server, ServicesTesting.CAI, "/flow/fireButton", "flowCaseId", "1", "buttonId", "105");
        // ADA rejects a case CAI has already withdrawn. The refusal appears as a dialog saying the
        // step was already handled, and the wait polls for that dialog.
        SocialTesting.clickRow(todo, "驳回");
        OaTesting.chooseInDialog("确定");
        StandIn.waitFor(() -> Screen.dialog() != null && Screen.text(Screen.dialog().getWindow().getDecorView()).contains("该节点任务已被处理"));
        // After the dialog is dismissed, the withdrawal shows in the case's log and the reject
        // button must be gone.
        OaTesting.chooseInDialog(todo.getString(R.string.my_task_know));
        SocialTesting.waitForText(todo, "Cai Chen 撤销");
        assertFalse(ServicesTesting.shows(todo, "驳回"));
    }
}
