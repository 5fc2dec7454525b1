package com.taltevo.android.group;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.forum.activity.PostEditorActivity;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionButton;
import com.taltevo.android.sdk.widget.floatingactionbutton.FloatingActionMenu;
import com.taltevo.android.message.session.SessionFragment;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A club's page with its posts, events and votes (posted by its 发帖 / 发起投票 buttons; shown to
 * members only; joining the first club closes the page), and joining: at once for a free club, by an application the manager decides otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubDetailActivityTest {

    /**
     * Set at the start of each test and shut down in stop.
     */
    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads membership from the server rather than the screen. An ApiError becomes an
     * AssertionError, so the lambdas passed to StandIn.waitFor fail the test instead of needing a
     * throws clause.
     */
    private boolean isMember(long club, String phone) {
        try {
            return server.part(GroupEndpoints.class).memberIds(club).contains(SocialTesting.uid(server, phone));
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freeClub_postsByItsButtons_detailAndJoin() throws Exception {
        server = SocialTesting.start();
        // A join policy of 0 lets a member join at once; the approval tests below pass 1.
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Hiking Club", 0);
        // The club's owning forum id, used to post the event straight to the server and to check
        // which forum the vote topic landed in.
        String forum = server.part(GroupEndpoints.class).group(club).get("owningForumId").getAsString();
        SocialTesting.logOn(SocialTesting.ADA);
        Activity page = ClubTabFragmentTest.openClub("Hiking Club");
        Activity editor = editor(page, "发帖");
        // The first field takes the subject and the second the body.
        List<EditText> fields = ForumTesting.fields(editor);
        fields.get(0).setText("Saturday hike");
        fields.get(1).setText("Meet at nine");
        send(editor);
        SocialTesting.waitForText(page, "Saturday hike");
        // Saves a picture of the page under target; nothing is asserted on it.
        Screen.save(page.getWindow().getDecorView(), new File("target/club-page.png"));

        editor = editor(page, "发起投票");
        fields = ForumTesting.fields(editor);
        fields.get(0).setText("Pick a trail");
        // The two vote options are counted from the end, so any fields between the subject and the
        // options don't shift them.
        fields.get(fields.size() - 2).setText("Ridge");
        fields.get(fields.size() - 1).setText("Lake");
        ((View) editor.findViewById(R.id.tv_edit_text_content).getParent()).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date confirmation run so the time picker exists before it is taken as the
        // latest dialog.
        AppStart.idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        send(editor);
        SocialTesting.waitForText(page, "Pick a trail");
        assertEquals(forum, ForumTesting.topic(server, "Pick a trail").get("forumId").getAsString());

        // the event's times as the app's event editor writes them
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Now plus 86,400,000 ms is 24 hours ahead and plus 93,600,000 ms is 26 hours ahead, so
        // the event starts tomorrow and lasts two hours.
        String start = format.format(new Date(System.currentTimeMillis() + 86400000L));
        String end = format.format(new Date(System.currentTimeMillis() + 93600000L));
        // The event is posted through the API as Ada, with its subject and times carried in
        // embeddedJson.
        SocialTesting.call(server, SocialTesting.ADA, "/ui/forum/newTopicByScene", "sceneToken", "org-5001",
                "forumId", forum, "subject", "Night walk", "contentCategory", "1010", "embeddedAppId", "3",
                "embeddedJson", "{\"subject\":\"Night walk\",\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\"}");
        // Ben is not yet a member, so the page shows the members-only hint.
        SocialTesting.logOn(SocialTesting.BEN);
        Activity detail = ClubTabFragmentTest.openClub("Hiking Club");
        SocialTesting.waitForText(detail, "内容仅对已加入成员开放");
        // the members-only hint below the header's 广播 row, not over it
        View broadcast = detail.findViewById(R.id.layout_broadcast);
        // Waits until layout has placed the empty-post image at or below the bottom of the
        // broadcast row, and the hint's top inside the window's height, so it is on screen.
        StandIn.waitFor(() -> Screen.top(detail.findViewById(R.id.img_empty_post)) >= Screen.top(broadcast) + broadcast.getHeight()
                && Screen.top(detail.findViewById(R.id.tv_hint)) < detail.getWindow().getDecorView().getHeight());
        assertNull(SocialTesting.findText(detail.getWindow().getDecorView(), "Night walk"));
        SocialTesting.waitForText(detail, "加入").performClick();
        // Joining must both add Ben on the server and finish the page.
        StandIn.waitFor(() -> isMember(club, SocialTesting.BEN) && detail.isFinishing());

        // Ben is now in a club, so openClub reaches the page through 我的俱乐部.
        Activity member = ClubTabFragmentTest.openClub("Hiking Club");
        SocialTesting.waitForText(member, "Night walk");
        // the event post shows the event's start, not "null"
        SocialTesting.waitForText(member, start);
        SocialTesting.waitForText(member, "Pick a trail");
        // one toolbar (one back arrow) over the club's header, which names it
        assertFalse(member.findViewById(R.id.suspend_tool_bar).isShown());
        assertTrue(member.findViewById(R.id.tv_name).isShown());
        assertEquals("Hiking Club", ((TextView) member.findViewById(R.id.tv_name)).getText().toString());
        ListView posts = SocialTesting.find(member, ListView.class);
        // Scrolls to the last row so that a post lower in the list gets a view and its text can be
        // found.
        posts.setSelection(posts.getCount() - 1);
        SocialTesting.waitForText(member, "Saturday hike");
    }

    /** Opens the club page's button menu (once the club's post types give it its buttons) and taps the labelled button; the editor it starts. */
    private static Activity editor(Activity page, String label) {
        // The menu's last child is taken as its open/close toggle.
        FloatingActionMenu menu = SocialTesting.find(page, FloatingActionMenu.class);
        View toggle = menu.getChildAt(menu.getChildCount() - 1);
        // Tapping before the toggle has a listener would do nothing.
        StandIn.waitFor(() -> shadowOf(toggle).getOnClickListener() != null);
        // The menu is toggled only while closed; a second call on the same page could otherwise
        // close a menu that is already open.
        if (!menu.isOpened()) {
            Guards.waitForTap(toggle);
            toggle.performClick();
        }
        StandIn.waitFor(() -> SocialTesting.exact(menu, label) != null);
        // The labelled view is a text; the button to tap is the FloatingActionButton under that
        // text's parent.
        View button = SocialTesting.find((View) SocialTesting.exact(menu, label).getParent(), FloatingActionButton.class);
        // the menu's buttons share one click guard (they have no ids)
        Guards.waitForTap(button);
        button.performClick();
        return SocialTesting.showNext(PostEditorActivity.class);
    }

    private static void send(Activity editor) {
        // Waiting for the editor to finish ties the next step to the send having completed.
        shadowOf(editor).clickMenuItem(R.id.menu_forum_send);
        StandIn.waitFor(editor::isFinishing);
    }

    @Test
    public void clubNeedingApproval_applicationRejectedByTheManager() throws Exception {
        server = SocialTesting.start();
        // Join policy 1 means joining goes through an application.
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 1);
        SocialTesting.logOn(SocialTesting.BEN);
        // For this club, 加入 opens an application form instead of joining at once.
        ClubTabFragmentTest.openClub("Chess Club").findViewById(R.id.tv_join).performClick();
        Activity apply = AppStart.showNext();
        ((TextInputLayout) apply.findViewById(R.id.text_input_layout)).getEditText().setText("I play");
        shadowOf(apply).clickMenuItem(R.id.menu_action_submit);

        Activity decide = application(SocialTesting.ADA, "I play");
        decide.findViewById(R.id.notice_apply_btn_refuse).performClick();
        // Refusing opens a dialog that asks for a reason.
        Dialog reason = ShadowDialog.getLatestDialog();
        SocialTesting.find(reason.getWindow().getDecorView(), EditText.class).setText("Club is full");
        SocialTesting.chooseInDialog("确定");
        // Polls the application as Ben until its status reads 4.
        StandIn.waitFor(() -> SocialTesting.call(server, SocialTesting.BEN, "/pm/getRequestInfo", "resourceId", String.valueOf(club),
                "requestorUid", String.valueOf(SocialTesting.uid(server, SocialTesting.BEN))).get("status").getAsInt() == 4);
        assertTrue(!isMember(club, SocialTesting.BEN));
    }

    @Test
    public void clubNeedingApproval_applicationApprovedByTheManager() throws Exception {
        server = SocialTesting.start();
        long club = ClubTabFragmentTest.club(server, SocialTesting.ADA, "Chess Club", 1);
        // Cai applies through the API, so only the manager's side runs in the UI.
        SocialTesting.call(server, SocialTesting.CAI, "/group/requestToJoin", "groupId", String.valueOf(club), "requestText", "Rated 1800");
        // An application alone must not make Cai a member.
        assertTrue(!isMember(club, SocialTesting.CAI));

        application(SocialTesting.ADA, "Rated 1800").findViewById(R.id.notice_apply_btn_agree).performClick();
        StandIn.waitFor(() -> isMember(club, SocialTesting.CAI));
    }

    /** The manager logs on and opens the application from the system notices of the inbox. */
    private static Activity application(String manager, String text) {
        SocialTesting.logOn(manager);
        Activity inbox = SocialTesting.showFragment(SessionFragment.class);
        SocialTesting.clickRow(inbox, "系统消息");
        SocialTesting.clickRow(AppStart.showNext(), "入会申请");
        Activity decide = AppStart.showNext();
        // Waiting for the applicant's text makes sure the opened application is the expected one.
        SocialTesting.waitForText(decide, text);
        return decide;
    }
}
