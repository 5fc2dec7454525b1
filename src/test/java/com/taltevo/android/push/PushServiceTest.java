/*
 * Drives the push path end to end against a StandInServer. Ben logs on, the system-info service
 * registers his device, PushService opens the socket, and then he leaves the app. After that,
 * messages Ada sends must surface as notification 2 in the shadow NotificationManager. The first
 * test follows that notification's content intent into MainActivity and on to the conversation
 * screen, and the second sends twelve messages and waits for the last one's text. The third checks
 * that a shut-down WebSocketClient's factory is still stopped after a network change. Each test
 * fills the shared server field, and stop shuts it after the test.
 */
package com.taltevo.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.push.websocket.WebSocketClient;
import com.taltevo.android.services.GetUserSystemInfoService;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.main.MainActivity;

import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With the app in the background, the push socket brings a new message as a notification that opens the app. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    /**
     * Filled by each test, either directly or through benInTheBackground, and shut by stop after
     * the test.
     */
    private StandInServer server;

    /** The notifier keeps the context of the app it was first made for (an earlier test's): this test's app makes its own. */
    @Before
    public void freshNotifier() throws Exception {
        // Clearing this static field by reflection before every test makes PushNotification build
        // its notifier again from the current application. The name must match the private field,
        // or getDeclaredField throws NoSuchFieldException and every test fails in setup.
        java.lang.reflect.Field notifier = PushNotification.class.getDeclaredField("mDeviceMessageApp");
        notifier.setAccessible(true);
        notifier.set(null, null);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void messageWhileInBackground_raisesANotificationOpeningTheApp() throws Exception {
        NotificationManager manager = benInTheBackground();
        SocialTesting.send(server, SocialTesting.ADA, "user", SocialTesting.uid(server, SocialTesting.BEN), "see you at noon");
        // The notification appears only after the socket delivers the message, so the test polls
        // until id 2 exists rather than reading it at once.
        StandIn.waitFor(() -> shadowOf(manager).getNotification(2) != null);
        Notification notification = shadowOf(manager).getNotification(2);
        // getSavedIntent gives the Intent inside the PendingIntent, so the checks see what a tap
        // would start. The default 0 passed to getByteExtra makes a missing action_Type extra fail
        // the 39 check.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(39, opens.getByteExtra("action_Type", (byte) 0));

        // The app is closed, then MainActivity is started from the notification's intent alone,
        // and it must go on to show ConversationActivity with the message text.
        SocialTesting.closeApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, opens).setup();
        try {
            SocialTesting.waitForText(SocialTesting.showNext(ConversationActivity.class), "see you at noon");
        } finally {
            // The activity is torn down in finally, so its lifecycle ends even when the wait times
            // out.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void moreThanAPageOfMessages_theNewestIsNotified() throws Exception {
        NotificationManager manager = benInTheBackground();
        // Twelve sends in a row. The wait below passes only once notification 2's content text
        // reads "Ada Admin:note 12", the sender's name and the last text joined by a colon, so a
        // notification left at an earlier note fails by timeout.
        for (int i = 1; i <= 12; i++) {
            SocialTesting.send(server, SocialTesting.ADA, "user", SocialTesting.uid(server, SocialTesting.BEN), "note " + i);
        }
        StandIn.waitFor(() -> shadowOf(manager).getNotification(2) != null
                && "Ada Admin:note 12".equals(shadowOf(shadowOf(manager).getNotification(2)).getContentText().toString()));
    }

    @Test
    public void shutDownSocketClient_isStoppedAndTakesNoMoreNetworkChanges() throws Exception {
        server = SocialTesting.start();
        // This client is shut down without ever connecting. The test then drops the active network
        // and has the app's NetHelper re-read the state, which is the change a live client reacts
        // to.
        WebSocketClient client = new WebSocketClient(RuntimeEnvironment.getApplication(), "test");
        client.shutdown();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TaltevoApp.getNetHelper().updateState();
        // The private field factory is read by reflection. It must still report isStopped after
        // the network change, so the change did not start it again.
        assertTrue(((WebSocketClientFactory) ReflectionHelpers.getField(client, "factory")).isStopped());
    }

    /** Ben logs on, his device registers and keeps the push socket, then he leaves the app. */
    private NotificationManager benInTheBackground() throws Exception {
        // Each step waits on a server log line before the next one. This way the device is
        // registered before PushService starts, and the push handshake is done before Ben leaves.
        server = SocialTesting.start();
        SocialTesting.logOn(SocialTesting.BEN);
        Robolectric.buildService(GetUserSystemInfoService.class,
                new Intent("com.taltevo.android.kaitai.cshidai.localaction.get_user_system_info")).create().startCommand(0, 1);
        StandIn.waitFor(() -> server.logLines().contains("POST /user/getUserSystemInfo -> 200"));
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        StandIn.waitFor(() -> server.logLines().contains("socket /pusher <- handShakeMessage"));
        SocialTesting.leaveApp();
        // Leaving the app must close the client socket. Callers send their messages only after
        // this wait, so the messages can come only through the push socket.
        StandIn.waitFor(() -> server.logLines().contains("socket closed /client"));
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
