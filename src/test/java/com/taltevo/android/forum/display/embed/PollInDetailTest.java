/*
 * Two tests of the poll shown on a post detail page. In the first, Ann fills in the poll editor
 * with three options and a deadline picked through the platform date and time dialogs, and sends
 * it. Bob then votes in the detail page and sees the count, the percentage and his marked choice.
 * In the second, a poll whose stopTime is long past is seeded straight through the server, and the
 * page must show it as finished with no way to vote.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A poll: Ann posts it with the poll editor (contentCategory 1011), Bob votes in the post detail and sees the results. */
@RunWith(RobolectricTestRunner.class)
public class PollInDetailTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void createPollVoteAndSeeResults() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        Activity editor = ForumTesting.item("投票");
        List<EditText> fields = ForumTesting.fields(editor);
        fields.get(0).setText("中秋活动去哪里");
        fields.get(1).setText("选一个地方");
        // Adding an option adds input fields, so the list is fetched again and its last three
        // fields are taken as the three options.
        editor.findViewById(R.id.topic_editer_vote_add).performClick();
        fields = ForumTesting.fields(editor);
        int first = fields.size() - 3;
        fields.get(first).setText("花园");
        fields.get(first + 1).setText("会所");
        fields.get(first + 2).setText("广场");

        // the deadline: a date, then a time, picked with the platform dialogs
        View deadline = ((View) editor.findViewById(R.id.tv_edit_text_content).getParent());
        deadline.performClick();
        // A date one year ahead keeps the deadline in the future whatever today is, and month
        // index 8 is September because Calendar months count from 0, hence "-09-15" below.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.YEAR, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(next.get(Calendar.YEAR), 8, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending work so the date dialog's callback has opened the time dialog before it
        // is fetched as the latest dialog.
        AppStart.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        // For example, if the next year is 2031 the editor must show "2031-09-15 18:30".
        String due = next.get(Calendar.YEAR) + "-09-15 18:30";
        assertTrue(SocialTesting.waitForText(editor, due) != null);

        shadowOf(editor).clickMenuItem(R.id.menu_forum_send);
        StandIn.waitFor(editor::isFinishing);
        JsonObject topic = ForumTesting.topic(server, "中秋活动去哪里");
        long id = topic.get("id").getAsLong();
        // The poll editor sends the same embeddedAppId that the second test uses when it seeds a
        // poll by hand.
        assertEquals(14L, topic.get("embeddedAppId").getAsLong());

        ForumTesting.logOn(server, ForumTesting.BOB);
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        SocialTesting.waitForText(detail, "会所");
        ViewGroup options = (ViewGroup) detail.findViewById(R.id.stub_object_data_vote_details_vote_item_layout);
        ForumTesting.tapRow(options, "会所");
        View submit = detail.findViewById(R.id.stub_object_data_vote_details_submit);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // the results: counts and percentages, Bob's choice marked
        SocialTesting.waitForText(detail, detail.getString(R.string.forum_poll_vote_count, 1, 100));
        StandIn.waitFor(() -> ((android.widget.TextView) detail.findViewById(R.id.tv_poll_count)).getText().toString().equals("1"));
        View chosen = SocialTesting.waitForText(detail, "会所");
        // Climbs from the option's text to the nearest ancestor that holds the selected-icon view,
        // which is that option's row.
        View row = chosen;
        while (row.findViewById(R.id.topic_editer_vote_item_selected_ic) == null) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.topic_editer_vote_item_selected_ic).getVisibility());
        // the results take room on the page
        assertTrue(SocialTesting.waitForText(detail, "1票 100%").getHeight() > 0);
    }

    /** A poll past its deadline: marked finished, no vote button, the results (none chosen) shown to one who never voted. */
    @Test
    public void finishedPollOffersNoVote() throws Exception {
        server = ForumTesting.start();
        // A stopTime in the past makes the poll finished as soon as it is shown; multiChoiceFlag 0
        // and two items complete the embedded poll.
        long id = ForumTesting.post(server, ForumTesting.ANN, "subject", "春游地点", "embeddedAppId", "14",
                "embeddedJson", "{\"stopTime\":\"2020-04-01 18:00:00\",\"multiChoiceFlag\":0,"
                        + "\"itemList\":[{\"subject\":\"湖边\"},{\"subject\":\"山上\"}]}");
        ForumTesting.logOn(server, ForumTesting.BOB);
        Activity detail = SocialTesting.open("zl://post/d?forumId=1&topicId=" + id);
        SocialTesting.waitForText(detail, "山上");
        assertTrue(detail.findViewById(R.id.tv_poll_finish).isShown());
        assertEquals(View.GONE, detail.findViewById(R.id.stub_object_data_vote_details_submit).getVisibility());
        SocialTesting.waitForText(detail, "2020-04-01 18:00");
        SocialTesting.waitForText(detail, detail.getString(R.string.forum_poll_vote_count, 0, 0));
        // findViewById returns the first row's icon, which stays hidden because Bob never voted.
        assertEquals(View.GONE, detail.findViewById(R.id.topic_editer_vote_item_selected_ic).getVisibility());
    }
}
