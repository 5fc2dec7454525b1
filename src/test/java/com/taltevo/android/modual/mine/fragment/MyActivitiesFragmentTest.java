/*
 * Takes one user through the account page's three event lists against the StandInServer. CAI signs
 * up for event 9001 through its detail page and sign-up form, then likes event 9003 from its menu.
 * The enrolled list and the favourite list are then opened through their static actionActivity
 * starters, with run as the context. ADA, logged on afterwards, opens the posted list the same
 * way. Each new screen is picked up with ServicesTesting.next.
 */
package com.taltevo.android.modual.mine.fragment;

import android.app.Activity;

import com.taltevo.android.R;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertNull;

/** My events: what I signed up for, what I keep as favourite, what I posted (the account page's entries). */
@RunWith(RobolectricTestRunner.class)
public class MyActivitiesFragmentTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void signUpsFavouritesAndPosted() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity detail = ServicesTesting.open("zl://activity/d?forumId=1&topicId=9001");
        ServicesTesting.tap(detail, "马上报名");
        Activity signUp = ServicesTesting.next();
        AppStart.type(signUp, R.id.name_edit_text, "Cai Chen");
        signUp.findViewById(R.id.sign_up_tv).performClick();
        // Waiting for this text on the detail page lets the sign-up finish before the enrolled
        // list is read.
        ServicesTesting.waitForText(detail, "报名人数");
        Activity run = ServicesTesting.open("zl://activity/d?forumId=1&topicId=9003");
        ServicesTesting.waitForText(run, "Morning Run");
        org.robolectric.Shadows.shadowOf(run).clickMenuItem(R.id.menu_like);

        EnrollOfMineActivity.actionActivity(run);
        Activity enrolled = ServicesTesting.next();
        ServicesTesting.waitForText(enrolled, "Spring Garden Fair");
        // Morning Run was only liked, not signed up for, so it must be absent from the enrolled
        // list.
        assertNull(ServicesTesting.findText(enrolled.getWindow().getDecorView(), "Morning Run"));

        PostAndActivityOfMineFragment.actionActivity(run, PostAndActivityOfMineFragment.ACTION_TYPE_FAVORITE);
        Activity favourites = ServicesTesting.next();
        ServicesTesting.tap(favourites, "活动");
        ServicesTesting.waitForText(favourites, "Morning Run");

        // the organiser's posted events
        ServicesTesting.logOn(ServicesTesting.ADA);
        // Type 1 selects the posted list, which the Cooking Class check below relies on.
        PostAndActivityOfMineFragment.actionActivity(run, 1);
        Activity posted = ServicesTesting.next();
        ServicesTesting.tap(posted, "活动");
        ServicesTesting.waitForText(posted, "Cooking Class");
    }
}
