package com.taltevo.android.testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.app.actions.EHAction;
import com.taltevo.android.modual.launchpad.navigator.DragAndDropGridView;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start for tests: the stand-in with some users, LogonActivity as the launcher opens it
 * (the permissions it asks for granted), logging on through its form, and showing the screens the
 * app starts.
 */
public final class AppStart {

    /** The password of the users start() creates. */
    public static final String PASSWORD = "secret1";

    private AppStart() {
    }

    /** The stand-in, the app pointed at it, with an account for each phone (as after signing up). */
    public static StandInServer start(String... phones) throws IOException {
        closeMain();
        StandInServer server = StandIn.start();
        for (String phone : phones) {
            server.part(CoreEndpoints.class).createAccount(phone, EncryptUtils.digestSHA256(PASSWORD));
        }
        return server;
    }

    /** LogonActivity, started by the launcher intent, after the user granted what it asks for. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.CAMERA", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.RECORD_AUDIO");
        return show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LogonActivity.class.getName()));
    }

    /**
     * Logs the user off (if needed), opens the logon screen, types phone and PASSWORD, taps sign in
     * and waits until the app holds the session and the user's system info it fetches then. The
     * screen the app opened next (the main screen) is left unstarted: showNext() shows it.
     */
    public static void logOn(String phone) {
        logOn(phone, PASSWORD);
    }

    public static void logOn(String phone, String password) {
        closeMain();
        LocalPreferences.offLine(RuntimeEnvironment.getApplication());
        Activity logon = launch();
        type(logon, R.id.et_phone, phone);
        type(logon, R.id.et_password, password);
        int before = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
        logon.findViewById(R.id.btn_sign_in).performClick();
        StandIn.waitFor(() -> LocalPreferences.isLoggedIn(RuntimeEnvironment.getApplication()) && logon.isFinishing());
        // the fetch the log on started (the app's start asked before there was a session)
        StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().skip(before)
                .anyMatch(i -> EHAction.EH_LOCAL_ACTION_GET_USER_SYSTEM_INFO.equals(i.getAction())));
        StandIn.runService(EHAction.EH_LOCAL_ACTION_GET_USER_SYSTEM_INFO);
    }

    /** The main screen shown for tapItem(label) since the last log on, or null. */
    private static ActivityController<MainActivity> main;

    /**
     * As tapItem(main, label) on the main screen the log on opened, shown now where the test's log
     * on left it unshown (it closes at the next log on).
     */
    public static void tapItem(String label) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        }
        tapItem(main.get(), label);
    }

    private static void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
    }

    /**
     * Taps the launchpad item with this label on the main screen as a finger does, once the
     * launchpad has its items; an item the screen does not show is tapped on the page its "More"
     * item opens. The screens started before are dropped; the one the item opens is left unshown
     * (showNext() shows it).
     */
    public static void tapItem(Activity main, String label) {
        waitForItem(main, "More");
        forgetStarted();
        Activity page = main;
        if (item(main, label) == null) {
            item(main, "More").performClick();
            StandIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            page = showNext();
            waitForItem(page, label);
        }
        item(page, label).performClick();
        idle();
    }

    private static void waitForItem(Activity activity, String label) {
        try {
            StandIn.waitFor(() -> item(activity, label) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no item " + label + " in " + Screen.text(activity.getWindow().getDecorView()));
        }
    }

    /** The tappable part of the item in the screen's app grid that shows exactly this label, or null. */
    private static View item(Activity activity, String label) {
        DragAndDropGridView grid = SocialTesting.find(activity, DragAndDropGridView.class);
        View view = grid == null ? null : SocialTesting.exact(grid, label);
        while (view != null && view.getId() != R.id.layout_container) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The verification code the stand-in last "sent" to the phone (it writes codes to its log). */
    public static String lastCode(StandInServer server, String phone) {
        String code = null;
        for (String line : server.logLines()) {
            if (line.startsWith("verification code for " + phone + ": ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        if (code == null) {
            throw new AssertionError("no code sent to " + phone);
        }
        return code;
    }

    public static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    /** Shows the activity the app started last (set up and resumed). */
    public static Activity showNext() {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return show(intent);
    }

    /** The activity shown last (on top). */
    private static ActivityController<? extends Activity> top;

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity show(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // As on a phone the shown activity has the window focus and the one it covers loses it.
            if (top != null && top.get().getApplication() == RuntimeEnvironment.getApplication() && !top.get().isDestroyed()) {
                top.windowFocusChanged(false);
            }
            top = controller.windowFocusChanged(true);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops the activities the app started so far (so showNext() gives the next new one). */
    public static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
