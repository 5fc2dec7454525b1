/*
 * Posts reports with the CAI account straight to the server through report(). It then logs on as
 * ADA and drives the work report screens. The received list is filtered to unread and marked read.
 * A report's detail page is checked for layout and given three comments: text, an album picture
 * and a voice clip, counted through the server's forum comments. CAI then edits and deletes the
 * report from its route. openReceived starts the server itself, so the tests that use it do not
 * call start.
 */
package com.taltevo.android.oa.workreport.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.forum.widget.ForumInputView;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.oa.workreport.dialog.WorkReportForumInputDialog;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.server.CoreEndpoints;
import standin.server.ForumEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Received reports: the unread ones, all marked read; one read and commented on with text, a
 * picture and a voice clip. The writer edits the report, then deletes it. Received reports
 * filtered by their type.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkReportDetailActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** What Cai's phone does: sends Ada a report of the template with its first field filled (and more fields). */
    private void report(String reportId, String field, String text, String... more) {
        // Builds the form as flat key and value pairs with indexed receiverIds and values entries.
        // The receiver is ADA's account id. The first value is a JSON object with a text member,
        // put together by concatenation, so text must not contain quotes or backslashes. The extra
        // pairs are appended as given, such as reportTime.
        List<String> fields = new ArrayList<>(Arrays.asList("reportId", reportId,
                "receiverIds[0]", String.valueOf(server.part(CoreEndpoints.class).account(ServicesTesting.ADA).id),
                "values[0].fieldName", field, "values[0].fieldValue", "{\"text\":\"" + text + "\"}"));
        fields.addAll(Arrays.asList(more));
        SocialTesting.call(server, ServicesTesting.CAI, "/workReport/postWorkReportVal", fields.toArray(new String[0]));
    }

    private List<JsonObject> comments() {
        // Comments are kept under this key. The list is null before the first comment, so an empty
        // list is returned and size() can be called while waiting.
        List<JsonObject> list = server.part(ForumEndpoints.class).comments.get("workReport-1");
        return list == null ? new ArrayList<JsonObject>() : list;
    }

    /** Ada's work reports, on the tab of the two reports she received. */
    private Activity openReceived() throws Exception {
        server = ServicesTesting.start();
        // Two reports from templates 701 and 702; the tab label below counts these two.
        report("701", "今日完成", "完成了报表");
        report("702", "本周完成", "本周上线");

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity main = ServicesTesting.item("工作汇报");
        ServicesTesting.tap(main, "我收到的•2");
        return main;
    }

    @Test
    public void unreadMarkedRead_commented_editedAndDeleted() throws Exception {
        Activity main = openReceived();
        View received = main.findViewById(R.id.rv_workreport_reciver_list);
        // The unread filter has to show the weekly report before all reports are marked read.
        main.findViewById(R.id.tv_workreport_reciver_list_unread).performClick();
        StandIn.waitFor(() -> SocialTesting.findText(received, "周报") != null);
        shadowOf(main).clickMenuItem(R.id.menu_action_workreport_receiver_list_read);
        // Confirms the mark-read dialog with its option.
        OaTesting.chooseInDialog("标记");
        SocialTesting.waitForExact(main, "我收到的");
        // After marking, the weekly report must leave the unread list.
        StandIn.waitFor(() -> SocialTesting.findText(received, "周报") == null);
        Guards.waitForTap(main.findViewById(R.id.tv_workreport_reciver_list_unread));
        main.findViewById(R.id.tv_workreport_reciver_list_unread).performClick();

        // the daily report, its row read title first and opened by a finger at its end, commented
        // with text, a picture and a voice clip
        StandIn.waitFor(() -> SocialTesting.exact(received, "日报") != null);
        View daily = SocialTesting.exact(received, "日报");
        // Within the row, the report's type title sits above the reporter's name.
        assertTrue(Screen.top(daily) < Screen.top(((View) daily.getParent()).findViewById(R.id.tv_workreport_reciver_list_reporter)));
        OaTesting.tapRowEnd(received, "日报");
        Activity detail = ServicesTesting.next();
        SocialTesting.waitForText(detail, "完成了报表");
        // the report's fields one under another
        assertTrue(Screen.top(SocialTesting.waitForExact(detail, "今日完成")) < Screen.top(SocialTesting.waitForExact(detail, "明日计划")));
        // the toolbar (back, edit, delete) on top, the report's header and content below it
        assertTrue(Screen.top(detail.findViewById(R.id.tb_workreport_detail_toolbar))
                < Screen.top(detail.findViewById(R.id.tv_workreport_detail_report_title)));
        assertTrue(Screen.top(detail.findViewById(R.id.tv_workreport_detail_report_title))
                < Screen.top(detail.findViewById(R.id.linear_workreport_detail_container)));
        detail.findViewById(R.id.iv_workreport_detail_comment).performClick();
        // The comment icon opens a WorkReportForumInputDialog, taken as the latest dialog.
        WorkReportForumInputDialog input = (WorkReportForumInputDialog) ShadowDialog.getLatestDialog();
        input.getEditText().setText("收到");
        // The IME send action submits the text; the server's comment count confirms it below.
        input.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        StandIn.waitFor(() -> comments().size() == 1);
        AppStart.idle();
        // The input is opened again for each further comment, and the icon must be tappable first.
        Guards.waitForTap(detail.findViewById(R.id.iv_workreport_detail_comment));
        detail.findViewById(R.id.iv_workreport_detail_comment).performClick();
        ForumInputView bar = SocialTesting.find(input.getWindow().getDecorView(), ForumInputView.class);
        // The album button starts an activity for a result. Its result is delivered directly, with
        // an Image list under "files".
        bar.mConversationAttachView.findViewById(R.id.conversation_ll_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(detail).getNextStartedActivityForResult();
        ArrayList<Image> files = new ArrayList<>();
        files.add(new Image(ForumTesting.picture("desk.png")));
        shadowOf(detail).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("files", files));
        AppStart.forgetStarted();
        // Sends the comment again, now carrying the chosen picture.
        input.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEND);
        StandIn.waitFor(() -> comments().size() == 2);
        Guards.waitForTap(detail.findViewById(R.id.iv_workreport_detail_comment));
        detail.findViewById(R.id.iv_workreport_detail_comment).performClick();
        // The record button is pressed twice, to start and to stop, and the clip is awaited in
        // between.
        bar.mBtnRecord.performClick();
        Guards.waitForClip(bar.mBtnRecord);
        bar.mBtnRecord.performClick();
        // Writes these bytes to the recorder's audio path, so a file exists there to send.
        try (FileOutputStream clip = new FileOutputStream(bar.mBtnRecord.getAudioPath())) {
            clip.write(new byte[]{0, 0, 0, 24, 102, 116, 121, 112});
        }
        input.findViewById(R.id.btn_record_send).performClick();
        StandIn.waitFor(() -> comments().size() == 3);
        // The detail page's comment label must count all three comments.
        SocialTesting.waitForText(detail, "评论(3)");

        // the writer edits it, then deletes it
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity mine = ServicesTesting.open("zl://work-report/details?reportId=701&reportValId=1");
        SocialTesting.waitForText(mine, "完成了报表");
        shadowOf(mine).clickMenuItem(R.id.menu_action_workreport_detail_edit);
        Activity edit = ServicesTesting.next();
        SocialTesting.waitForText(edit, "完成了报表");
        OaTesting.write(edit, "今日完成", "完成了报表和周报");
        // Submitting the edit opens a new detail activity, which shows the changed text.
        edit.findViewById(R.id.tv_workreport_write_report_submit).performClick();
        Activity edited = ServicesTesting.next();
        SocialTesting.waitForText(edited, "完成了报表和周报");
        shadowOf(edited).clickMenuItem(R.id.menu_action_workreport_detail_delete);
        OaTesting.chooseInDialog("删除");
        StandIn.waitFor(edited::isFinishing);
    }

    @Test
    public void weeklyReportOfASunday_showsTheWeekThatSundayCloses() throws Exception {
        server = ServicesTesting.start();
        // the test's locale (en-US), as China's, starts its weeks on Sunday
        Calendar sunday = Calendar.getInstance();
        // clear() zeroes every field, so the milliseconds are exact. Calendar's month constants
        // are zero-based, and JUNE is used here by name.
        sunday.clear();
        sunday.set(2025, Calendar.JUNE, 8, 10, 0);
        // The report time is passed as epoch milliseconds in the extra pair.
        report("702", "本周完成", "本周上线", "reportTime", String.valueOf(sunday.getTimeInMillis()));

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity main = ServicesTesting.item("工作汇报");
        ServicesTesting.tap(main, "我收到的•1");
        // The week label must run from that week's Monday to the Sunday itself, not from the
        // Sunday onward.
        SocialTesting.waitForText(main, "06月02日～06月08日");
    }

    @Test
    public void receivedReportsFilteredByType() throws Exception {
        Activity main = openReceived();
        View received = main.findViewById(R.id.rv_workreport_reciver_list);
        StandIn.waitFor(() -> SocialTesting.findText(received, "日报") != null);
        // the reports fill the page
        assertTrue(received.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
        ServicesTesting.tap(main, "筛选");
        // The filter is a PopupWindow, taken as the application's latest popup.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        OaTesting.chooseIn(filter, "周报");
        filter.findViewById(R.id.tv_filter_submit).performClick();
        StandIn.waitFor(() -> SocialTesting.findText(received, "周报") != null);
        // Once the weekly report shows, the daily report must be gone, which proves the filter
        // applied.
        assertNull(SocialTesting.findText(received, "日报"));
    }
}
