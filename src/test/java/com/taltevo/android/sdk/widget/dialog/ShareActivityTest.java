/*
 * Opens the share route as a logged-on user and follows each target through the screens it starts.
 * Every screen started for a result is answered by hand with receiveResult. The first test takes
 * requestCode 5 through ShareToContactsActivity, then requestCode -1 through a plain-text
 * ACTION_SEND. The second starts a post share carrying a link, ends ShareToContactsActivity and
 * rebuilds it from a parcelled intent and its saved state. It then checks through the server that
 * Bob's messages hold the post subject.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing through the share route (zl://share/default, requestCode = the share target): 5 to
 * contacts (the contacts chooser, then the success view), -1 to the system share sheet. WeChat:
 * see WXEntryActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void shareToContactsAndToTheSystemShareSheet() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);

        Activity toContacts = SocialTesting.open("zl://share/default?requestCode=5&title=" + "电梯维修通知" + "&shareContent=" + "明天停梯");
        // The route screen starts the contacts screen for a result. That intent is then shown as
        // an activity of its own so the test can drive it.
        Intent contacts = shadowOf(toContacts).getNextStartedActivityForResult().intent;
        assertEquals(ShareToContactsActivity.class.getName(), contacts.getComponent().getClassName());
        Activity sharing = AppStart.show(contacts);
        // the contacts chooser (social's part) gives Bob back
        ShadowActivity.IntentForResult chooser = shadowOf(sharing).getNextStartedActivityForResult();
        // Bob is the chooser's answer: a ShareContact with his user id and type 5, in a list
        // stored under the class name as the extra key.
        ShareToContactsActivity.ShareContact bob = new ShareToContactsActivity.ShareContact();
        bob.id = SocialTesting.uid(server, ForumTesting.BOB);
        bob.type = 5;
        ArrayList<ShareToContactsActivity.ShareContact> chosen = new ArrayList<>();
        chosen.add(bob);
        shadowOf(sharing).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(ShareToContactsActivity.class.getName(), chosen));
        // a route share carries no link, so the chooser's answer shows the success view and no message goes out
        assertTrue(sharing.findViewById(R.id.success).isShown());
        // The screen finishes only after the success view has shown for a while, so the main
        // looper is run two seconds ahead before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sharing.isFinishing());

        // Clears the application's started-activity record, so launches from the first share do
        // not linger into the second.
        AppStart.forgetStarted();
        Activity share = SocialTesting.open("zl://share/default?requestCode=-1&title=" + "电梯维修通知" + "&shareContent=" + "明天停梯");
        ShadowActivity.IntentForResult sheet = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sheet.intent.getAction());
        assertEquals("text/plain", sheet.intent.getType());
        assertTrue(sheet.intent.getStringExtra(Intent.EXTRA_TEXT).contains("电梯维修通知"));
        // A RESULT_OK with no data is enough; once pending work runs, the share screen must
        // finish.
        shadowOf(share).receiveResult(sheet.intent, Activity.RESULT_OK, null);
        AppStart.idle();
        assertTrue(share.isFinishing());
    }

    /** The app ended while the contacts chooser was open: the screen restored for its answer still sends the link. */
    @Test
    public void linkGoesOutAfterTheAppEndedInTheChooser() throws Exception {
        server = ForumTesting.start();
        ForumTesting.logOn(server, ForumTesting.ANN);
        // This JSON carries a shareUrl on the server, unlike the route share, so here a message to
        // Bob is expected.
        ShareActivity.action(RuntimeEnvironment.getApplication(), ShareDialog.POST_SHARE_TO_CONTACTS,
                "{\"postDTO\":{\"subject\":\"电梯维修通知\",\"shareUrl\":\"" + server.getBaseUrl() + "/post/1\"}}");
        Intent contacts = shadowOf(AppStart.showNext()).getNextStartedActivityForResult().intent;
        ActivityController<ShareToContactsActivity> first = Robolectric.buildActivity(ShareToContactsActivity.class, contacts).setup();
        Intent chooser = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        // the process ends (its static fields with it); the screen comes back from its intent and saved state
        Bundle saved = new Bundle();
        // State is saved before the teardown, as happens when the process ends, and the bundle is
        // handed to setup below.
        first.saveInstanceState(saved).pause().stop().destroy();
        // Clearing the static mItem drops what a new process would not have. The rebuilt screen
        // must work from its intent and saved bundle alone.
        ReflectionHelpers.setStaticField(ShareToContactsActivity.class, "mItem", null);
        Parcel parcel = Parcel.obtain();
        // The intent makes a round trip through a Parcel, so only extras that survive being
        // written out reach the rebuilt screen.
        contacts.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity sharing = Robolectric.buildActivity(ShareToContactsActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup(saved).get();
        ShareToContactsActivity.ShareContact bob = new ShareToContactsActivity.ShareContact();
        bob.id = SocialTesting.uid(server, ForumTesting.BOB);
        bob.type = 5;
        ArrayList<ShareToContactsActivity.ShareContact> chosen = new ArrayList<>();
        chosen.add(bob);
        // The answer goes to the rebuilt screen under the chooser intent recorded by the first
        // instance.
        shadowOf(sharing).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(ShareToContactsActivity.class.getName(), chosen));
        // Polls Bob's message history on the server until one message holds the subject.
        StandIn.waitFor(() -> SocialTesting.call(server, ForumTesting.BOB, "/user/fetchPastToRecentMessages").toString().contains("电梯维修通知"));
    }
}
