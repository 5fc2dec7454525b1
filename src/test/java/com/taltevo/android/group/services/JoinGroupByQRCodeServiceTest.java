package com.taltevo.android.group.services;

import android.app.Activity;
import android.app.Application;

import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.router.Router;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.GroupEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A private group's QR code (its route) makes the scanning user a member and opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupByQRCodeServiceTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void scanningTheCode_joinsAndOpensTheChat() throws Exception {
        server = SocialTesting.start();
        long groupId = SocialTesting.call(server, SocialTesting.ADA, "/group/create", "privateFlag", "1", "name", "Book Club")
                .get("id").getAsLong();
        long ben = SocialTesting.uid(server, SocialTesting.BEN);
        SocialTesting.logOn(SocialTesting.BEN);

        Application app = RuntimeEnvironment.getApplication();
        Router.open(app, "zl://group/d?privateFlag=1&groupId=" + groupId + "&inviterId=" + SocialTesting.uid(server, SocialTesting.ADA));
        Robolectric.buildService(JoinGroupByQRCodeService.class, SocialTesting.startedService(JoinGroupByQRCodeService.class)).create().startCommand(0, 1);
        StandIn.waitFor(() -> members(groupId).contains(ben) && shadowOf(app).peekNextStartedActivity() != null);

        Activity chat = AppStart.showNext();
        assertTrue(chat instanceof ConversationActivity);
    }

    private java.util.List<Long> members(long groupId) {
        try {
            return server.part(GroupEndpoints.class).memberIds(groupId);
        } catch (StandInServer.ApiError e) {
            throw new AssertionError(e);
        }
    }
}
