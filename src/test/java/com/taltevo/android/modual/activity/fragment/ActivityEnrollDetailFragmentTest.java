/*
 * Drives the event sign-up roster from both sides against a local server. Two users sign up for
 * topic 9003 through its detail route, and then ADA opens the roster from the apply count,
 * confirms Cai and rejects Ben with a reason typed into a dialog. The test then checks that Ben's
 * row leaves the list and that Cai's row opens his user page. Last, it reopens the detail as each
 * user to see how their sign-up ended. Each server the test starts is stopped afterwards.
 */
package com.taltevo.android.modual.activity.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.user.profile.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** The organiser confirms one sign-up of an event that needs confirmation and rejects another. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEnrollDetailFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    /** The list row that holds the view. */
    private static View row(View view) {
        // Climbs the parents until it reaches the direct child of the ListView, so the view passed
        // in must sit inside a ListView.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first search that returns the first EditText in child order, itself included, or null
     * when the subtree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check in the condition lets a plain view skip the loop and fall through
        // to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Logs on first, so the detail route and every tap act as this user; the flow ends by
     * dismissing the dialog that the submit raises.
     */
    private void signUp(String phone, String name) {
        ServicesTesting.logOn(phone);
        Activity detail = ServicesTesting.open("zl://activity/d?forumId=1&topicId=9003");
        ServicesTesting.tap(detail, "马上报名");
        // next() hands back the screen that the sign-up tap started.
        Activity signUp = ServicesTesting.next();
        AppStart.type(signUp, R.id.name_edit_text, name);
        signUp.findViewById(R.id.sign_up_tv).performClick();
        ServicesTesting.tapInDialog("我知道了");
    }

    @Test
    public void organiserConfirmsAndRejects() throws Exception {
        server = ServicesTesting.start();
        signUp(ServicesTesting.CAI, "Cai Chen");
        // The second user is given by raw phone number, not by a named constant.
        signUp("13900000002", "Ben Baker");

        ServicesTesting.logOn(ServicesTesting.ADA);
        ServicesTesting.tap(ServicesTesting.item("Activities"), "Morning Run");
        // The apply count on the event screen is what opens the roster.
        ServicesTesting.next().findViewById(R.id.tv_apply_count).performClick();
        Activity roster = ServicesTesting.next();
        ServicesTesting.tap(row(ServicesTesting.waitForText(roster, "Cai Chen")).findViewById(R.id.tv_confirm));
        // Waiting for the count text to change makes the confirm round trip finish before Ben's
        // row is handled.
        ServicesTesting.waitForText(roster, "1人报名");
        ServicesTesting.tap(row(ServicesTesting.waitForText(roster, "Ben Baker")).findViewById(R.id.tv_reject));
        // The reason goes into the first EditText found anywhere in the latest dialog's window.
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("名额已满");
        ServicesTesting.tapInDialog("确定");
        StandIn.waitFor(() -> ServicesTesting.findText(roster.getWindow().getDecorView(), "Ben Baker") == null);
        // a member's row opens his page
        ServicesTesting.tap(roster, "Cai Chen");
        Activity member = ServicesTesting.next();
        assertEquals(UserInfoActivity.class, member.getClass());
        // The name arrives asynchronously, so the test polls for it rather than asserting once.
        StandIn.waitFor(() -> "Cai Chen".equals(((TextView) member.findViewById(R.id.user_info_tv_name)).getText().toString()));

        // Cai is in, Ben may sign up again
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity detail = ServicesTesting.open("zl://activity/d?forumId=1&topicId=9003");
        StandIn.waitFor(() -> detail.findViewById(R.id.btn_sign).isShown());
        ServicesTesting.logOn("13900000002");
        // Ben opens the same route again and must be offered the sign-up label once more.
        Activity again = ServicesTesting.open("zl://activity/d?forumId=1&topicId=9003");
        ServicesTesting.waitForText(again, "马上报名");
    }
}
