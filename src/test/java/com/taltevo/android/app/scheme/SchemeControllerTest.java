package com.taltevo.android.app.scheme;

import android.content.Intent;
import android.net.Uri;

import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.modual.activity.activity.ActivityDetailActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchemeControllerTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    /** A zl-999965:// link to an activity, opened with the app: the main screen shows the activity's page. */
    @Test
    public void deepLinkOpensActivityDetail() throws Exception {
        server = AppStart.start("13900000035");
        server.part(CoreEndpoints.class).account("13900000035").profile.addProperty("nickName", "Oli");
        server.part(CoreEndpoints.class).account("13900000035").currentCommunityId = 1001L;
        AppStart.logOn("13900000035");
        // Drops the screens started during logon, so showNext and the started-activity checks
        // below begin from the link.
        AppStart.forgetStarted();

        // The link is sent to LogonActivity by class name; the next check expects a logged-on user
        // to end up on the main screen.
        AppStart.show(new Intent(Intent.ACTION_VIEW, Uri.parse("zl-999965://activity/detail/4711"))
                .setClassName(RuntimeEnvironment.getApplication(), LogonActivity.class.getName()));
        assertTrue(AppStart.showNext() instanceof MainActivity);
        // The main screen starts the link's target later, so the test waits until a started intent
        // appears.
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 4711 comes from the link's last path segment; the default of 0 would mean no activityId
        // extra was set.
        assertEquals(4711L, detail.getLongExtra("activityId", 0));
    }

    /** A zl-999965://message/open-session link to the user from a sender: the conversation with the sender opens. */
    @Test
    public void messageLinkOpensConversationWithSender() throws Exception {
        server = AppStart.start("13900000039", "13900000040");
        CoreEndpoints core = server.part(CoreEndpoints.class);
        core.account("13900000039").profile.addProperty("nickName", "Pip");
        core.account("13900000039").currentCommunityId = 1001L;
        AppStart.logOn("13900000039");
        AppStart.forgetStarted();

        // dstChannelId is the logged-on user's own id and senderUid is the other account's id.
        AppStart.show(new Intent(Intent.ACTION_VIEW, Uri.parse("zl-999965://message/open-session?dstChannel=user&dstChannelId="
                + core.account("13900000039").id + "&senderUid=" + core.account("13900000040").id))
                .setClassName(RuntimeEnvironment.getApplication(), LogonActivity.class.getName()));
        assertTrue(AppStart.showNext() instanceof MainActivity);
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent conversation = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        // The session identifier joins both ids as "U:<own id>-U:<sender id>", e.g. ids 7 and 8
        // give "U:7-U:8"; it is matched as a substring of the config JSON.
        assertTrue(conversation.getStringExtra(ConversationActivity.KEY_CONFIG).contains("\"sessionIdentifier\":\"U:"
                + core.account("13900000039").id + "-U:" + core.account("13900000040").id + "\""));
    }
}
