package com.taltevo.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taltevo.android.services.GetUserSystemInfoService;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With the app in the background, the push socket brings a new message as a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private StandInServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void messageWhileInBackground_raisesANotificationOpeningTheApp() throws Exception {
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.BEN);
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(GetUserSystemInfoService.class,
                new Intent("com.taltevo.android.kaitai.cshidai.localaction.get_user_system_info")).create().startCommand(0, 1);
        StandIn.waitFor(() -> server.logLines().contains("POST /user/getUserSystemInfo -> 200"));
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        StandIn.waitFor(() -> server.logLines().contains("socket /pusher <- handShakeMessage"));
        SocialTesting.leaveApp();
        StandIn.waitFor(() -> server.logLines().contains("socket closed /client"));

        SocialTesting.send(server, SocialTesting.ADA, "user", SocialTesting.uid(server, SocialTesting.BEN), "see you at noon");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.waitFor(() -> shadowOf(manager).getNotification(2) != null);
        Notification notification = shadowOf(manager).getNotification(2);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(39, opens.getByteExtra("action_Type", (byte) 0));
    }
}
