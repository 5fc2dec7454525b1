package com.taltevo.android.sdk.widget.dialog;

import android.app.Activity;
import android.content.Intent;

import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.SocialTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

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
        Intent contacts = shadowOf(toContacts).getNextStartedActivityForResult().intent;
        assertEquals(ShareToContactsActivity.class.getName(), contacts.getComponent().getClassName());
        Activity sharing = AppStart.show(contacts);
        // the contacts chooser (social's part) gives Bob back
        ShadowActivity.IntentForResult chooser = shadowOf(sharing).getNextStartedActivityForResult();
        ShareToContactsActivity.ShareContact bob = new ShareToContactsActivity.ShareContact();
        bob.id = SocialTesting.uid(server, ForumTesting.BOB);
        bob.type = 5;
        ArrayList<ShareToContactsActivity.ShareContact> chosen = new ArrayList<>();
        chosen.add(bob);
        shadowOf(sharing).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(ShareToContactsActivity.class.getName(), chosen));
        // a route share carries no link, so the chooser's answer shows the success view and no message goes out
        assertTrue(sharing.findViewById(R.id.success).isShown());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sharing.isFinishing());

        AppStart.forgetStarted();
        Activity share = SocialTesting.open("zl://share/default?requestCode=-1&title=" + "电梯维修通知" + "&shareContent=" + "明天停梯");
        ShadowActivity.IntentForResult sheet = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sheet.intent.getAction());
        assertEquals("text/plain", sheet.intent.getType());
        assertTrue(sheet.intent.getStringExtra(Intent.EXTRA_TEXT).contains("电梯维修通知"));
        shadowOf(share).receiveResult(sheet.intent, Activity.RESULT_OK, null);
        AppStart.idle();
        assertTrue(share.isFinishing());
    }
}
