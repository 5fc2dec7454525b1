/*
 * Opens the account tab's settings page through openSettings and checks four things: notification
 * choices survive a reopen, the storage screens clear the cache and delete one offline web app's
 * files and version record, feedback lands in forum 2, and log off returns to the logon screen.
 * Each test starts its own server, stores it in server, and stop releases it afterwards.
 * openSettings relies on toolbarWith to find the toolbar whose menu carries the settings item.
 */
package com.taltevo.android.vendor.main.fragment;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.forum.ForumTesting;
import com.taltevo.android.manager.FileManager;
import com.taltevo.android.manager.SharedPreferenceManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.MainTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.server.Account;
import standin.server.AddressEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page of the account tab: notification switches, storage, feedback, log off. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The phone number used by the feedback test, which starts the server with AppStart.start
     * instead of MainTesting.start so the account and its home can be set up before the app opens.
     */
    private static final String RESIDENT = "13900000037";

    private StandInServer server;

    @After
    public void stop() {
        MainTesting.stop(server);
    }

    /** The settings page as the account tab's settings button opens it. */
    public static Activity openSettings(String phone) {
        MainActivity main = MainTesting.openMain(phone);
        MainTesting.selectTab(main, 2);
        // The settings action is performed on the toolbar's own menu, not on the activity's
        // options menu. The settings page is then taken as the next started activity.
        toolbarWith(main.getWindow().getDecorView(), R.id.menu_settings).getMenu().performIdentifierAction(R.id.menu_settings, 0);
        return ServicesTesting.next();
    }

    /**
     * Pre-order search: the view itself is checked first, then its children in order. The
     * instanceof test in the loop condition makes leaf views skip the loop, and the first toolbar
     * holding itemId is returned, or null if none does.
     */
    private static Toolbar toolbarWith(View view, int itemId) {
        if (view instanceof Toolbar && ((Toolbar) view).getMenu().findItem(itemId) != null) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbarWith(((ViewGroup) view).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void notificationSwitchesAreKept() throws Exception {
        server = MainTesting.start();
        Activity settings = openSettings(MainTesting.MIA);
        // Starting states are read rather than assumed, so the test holds for whatever values are
        // already stored.
        boolean voice = ((SwitchCompat) settings.findViewById(R.id.switch_voice)).isChecked();
        boolean vibration = ((SwitchCompat) settings.findViewById(R.id.switch_vibration)).isChecked();
        // The rows are clicked, not the switches; each click must flip both the switch and the
        // stored preference.
        settings.findViewById(R.id.layout_voice).performClick();
        settings.findViewById(R.id.layout_vibration).performClick();
        assertEquals(!voice, SharedPreferenceManager.getNotificationVoice(settings));
        assertEquals(!vibration, SharedPreferenceManager.getNotificationVibraton(settings));

        // Reopening with the same intent shows that the switches are set from the stored
        // preferences.
        Activity again = AppStart.show(settings.getIntent());
        assertEquals(!voice, ((SwitchCompat) again.findViewById(R.id.switch_voice)).isChecked());
        assertEquals(!vibration, ((SwitchCompat) again.findViewById(R.id.switch_vibration)).isChecked());
    }

    @Test
    public void clearTheCacheAndDeleteAnOfflineWebApp() throws Exception {
        server = MainTesting.start();
        // A leftover temp file and two offline web app folders are set up. Only "parking" also
        // gets a version record in LocalPreferences under its own name.
        File temp = FileManager.getTempFile(RuntimeEnvironment.getApplication(), "left-over.jpg");
        assertTrue(temp.createNewFile());
        File parking = new File(FileManager.getWebFileDir(RuntimeEnvironment.getApplication()), "parking");
        File forum = new File(FileManager.getWebFileDir(RuntimeEnvironment.getApplication()), "forum");
        assertTrue(parking.mkdirs() && forum.mkdirs());
        LocalPreferences.saveString(RuntimeEnvironment.getApplication(), "parking", "{\"major\":1,\"minor\":2,\"revision\":0}");
        Activity settings = openSettings(MainTesting.MIA);

        settings.findViewById(R.id.layout_storage).performClick();
        Activity storage = ServicesTesting.next();
        storage.findViewById(R.id.layout_clear_cache).performClick();
        StandIn.waitFor(() -> storage.getString(R.string.toast_clear_catch_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(temp.exists());

        storage.findViewById(R.id.layout_offline_cache_manage).performClick();
        Activity caches = ServicesTesting.next();
        ServicesTesting.waitForText(caches, "forum");
        // menu_edit switches the list to selection mode, so the tap on "parking" selects it and
        // tv_delete removes only that entry.
        shadowOf(caches).clickMenuItem(R.id.menu_edit);
        ServicesTesting.tap(ServicesTesting.waitForText(caches, "parking"));
        caches.findViewById(R.id.tv_delete).performClick();
        AppStart.idle();

        assertFalse(parking.exists());
        assertTrue(forum.exists());
        // The "" default covers both a removed key and an emptied one.
        assertEquals("", LocalPreferences.getString(caches, "parking", ""));
        assertNull(ServicesTesting.findText(caches.getWindow().getDecorView(), "parking"));
    }

    /** Feedback goes to the feedback forum; posting there takes a verified home, as any forum does. */
    @Test
    public void feedbackIsPostedToTheFeedbackForum() throws Exception {
        server = AppStart.start(RESIDENT);
        Account account = server.part(CoreEndpoints.class).account(RESIDENT);
        account.profile.addProperty("nickName", "Rita");
        // The home is registered before openSettings, so the account already has it when the
        // feedback editor opens.
        server.part(AddressEndpoints.class).home(account, 1001L, "Block A", "101");
        Activity settings = openSettings(RESIDENT);
        settings.findViewById(R.id.layout_feedback).performClick();
        Activity feedback = ServicesTesting.next();
        feedback.findViewById(R.id.btn_write_feedback).performClick();
        Activity editor = ServicesTesting.next();
        List<EditText> fields = ForumTesting.fields(editor);
        // The first field is the title that ForumTesting.topic later looks up, and the second is
        // the body.
        fields.get(0).setText("The app is great");
        fields.get(1).setText("Especially the hotlines");
        shadowOf(editor).clickMenuItem(R.id.menu_forum_send);
        // The wait is on the feedback screen finishing, not the editor.
        StandIn.waitFor(feedback::isFinishing);
        JsonObject posted = ForumTesting.topic(server, "The app is great");
        assertEquals(2L, posted.get("forumId").getAsLong());
    }

    @Test
    public void logOffReturnsToTheLogonScreen() throws Exception {
        server = MainTesting.start();
        Activity settings = openSettings(MainTesting.MIA);
        settings.findViewById(R.id.tv_exit).performClick();
        ServicesTesting.tapInDialog(settings.getString(R.string.others_main_exit));
        Activity logon = ServicesTesting.next();
        assertEquals(LogonActivity.class, logon.getClass());
        assertTrue(settings.isFinishing());
        assertFalse(LocalPreferences.isLoggedIn(logon));
        // The log-off request is awaited in the server's log rather than asserted at once, since
        // the logon screen is already showing before that line is checked.
        StandIn.waitFor(() -> server.logLines().toString().contains("/user/logonOff -> 200"));
    }
}
