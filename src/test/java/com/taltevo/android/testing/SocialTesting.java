package com.taltevo.android.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.router.Router;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.AuthorizationState;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.server.ContactEndpoints;
import standin.server.CoreEndpoints;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the message, club and contact tests share: the seeded company's people as users (Ada the
 * admin, Ben, Cai), logging on, routes, finding text, calls made by the other users' phones.
 */
public final class SocialTesting {

    public static final String ADA = "13900000001";
    public static final String BEN = "13900000002";
    public static final String CAI = "13900000003";

    private static ActivityController<MainActivity> main;
    private static boolean mainStopped;

    private SocialTesting() {
    }

    /** The stand-in with Ada, Ben and Cai as users with their names (the company's contacts). */
    public static StandInServer start() throws java.io.IOException {
        leaveMain();
        StandInServer server = AppStart.start(ADA, BEN, CAI);
        String[][] names = {{ADA, "Ada Admin"}, {BEN, "Ben Baker"}, {CAI, "Cai Chen"}};
        for (String[] name : names) {
            server.part(CoreEndpoints.class).account(name[0]).profile.addProperty("nickName", name[1]);
        }
        server.part(ContactEndpoints.class).linkScenes();
        return server;
    }

    /** Opens the route as the app does, then shows the screen it started. */
    public static Activity open(String url) {
        Router.open(RuntimeEnvironment.getApplication(), url);
        return AppStart.showNext();
    }

    /** Taps the job's item on the main screen (AppStart.tapItem) and shows the screen it opened. */
    public static Activity item(String label) {
        AppStart.tapItem(main.get(), label);
        return ServicesTesting.next();
    }

    /**
     * Logs on through the logon screen, then lets the main screen load the user's scenes until the
     * company is the current one; the screens opened on the way are not looked at further.
     */
    public static void logOn(String phone) {
        if (main != null && !mainStopped) {
            // the last user goes back to the main screen and logs off as the app does it (the
            // screen in front ends the session and the message connection)
            main.windowFocusChanged(true);
            EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.EXIT.code));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        leaveMain();
        AppStart.logOn(phone);
        mainStopped = false;
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        StandIn.waitFor(() -> EntityHelper.getEntityContextId() != 0);
        AppStart.forgetStarted();
    }

    /**
     * The user leaves the app (home button): the main screen stops, and after the half minute the
     * app waits, it lets go of its message connection.
     */
    public static void leaveApp() {
        main.pause().stop();
        mainStopped = true;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
    }

    /** The system ends the main screen of the app left in the background (see leaveApp). */
    public static void closeApp() {
        leaveMain();
    }

    /**
     * Closes the main screen of the last log on (as the log on's CLEAR_TOP start does on a phone:
     * the main screen's tabs are made once per process and can only sit in one main screen).
     */
    private static void leaveMain() {
        if (main != null) {
            (mainStopped ? main : main.pause().stop()).destroy();
            main = null;
        }
    }

    public static long uid(StandInServer server, String phone) {
        return server.part(CoreEndpoints.class).account(phone).id;
    }

    /** What the other user's phone does: sends a text to a user or a group ("user"/"group"), as the app sends it. */
    public static void send(StandInServer server, String fromPhone, String channelType, long to, String text) {
        response(server, fromPhone, "/user/sendMessage", "appId", "1", "deliveryOption", "7",
                "channels[0].channelType", channelType, "channels[0].channelToken", String.valueOf(to),
                "senderUid", String.valueOf(uid(server, fromPhone)), "bodyType", "text", "body", text);
    }

    /** Waits until the app starts the screen, then shows it. */
    public static <T extends Activity> T showNext(Class<T> screen) {
        StandIn.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return screen.cast(AppStart.showNext());
    }

    /** The intent the app started the service with last, the services started before it dropped. */
    public static Intent startedService(Class<? extends android.app.Service> service) {
        AppStart.idle();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** Shows a screen that the app hosts in FragmentLaunch, as its menus and icons open it. */
    public static Activity showFragment(Class<? extends Fragment> fragment) {
        return AppStart.show(new Intent(RuntimeEnvironment.getApplication(), FragmentLaunch.class)
                .putExtra("fragmentName", fragment.getName()));
    }

    /** Waits until the activity shows a text view whose text is exactly this. */
    public static View waitForExact(Activity activity, String text) {
        View[] found = new View[1];
        try {
            StandIn.waitFor(() -> (found[0] = exact(activity.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(activity.getClass().getSimpleName() + " does not show " + text + ": " + texts(activity.getWindow().getDecorView()));
        }
        return found[0];
    }

    /** Waits until the activity shows a text view whose text contains this. */
    public static View waitForText(Activity activity, String text) {
        View[] found = new View[1];
        try {
            StandIn.waitFor(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        } catch (AssertionError e) {
            throw new AssertionError(activity.getClass().getSimpleName() + " does not show " + text + ": " + texts(activity.getWindow().getDecorView()));
        }
        return found[0];
    }

    public static View findText(View view, String text) {
        return find(view, text, false);
    }

    public static View exact(View view, String text) {
        return find(view, text, true);
    }

    public static View find(View view, String text, boolean exact) {
        if (view instanceof TextView && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the activity, or null. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What another user's phone does: calls an api as that user (names and values as form
     * fields) and returns the answer's "response" object (null without one); fails on an error code.
     */
    public static JsonObject call(StandInServer server, String phone, String api, String... namesAndValues) {
        JsonElement response = response(server, phone, api, namesAndValues);
        return response == null ? null : response.getAsJsonObject();
    }

    /** As call, for any kind of "response" (a list, a number). */
    public static JsonElement response(StandInServer server, String phone, String api, String... namesAndValues) {
        try {
            return answer(server, phone, api, namesAndValues);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonElement answer(StandInServer server, String phone, String api, String... namesAndValues) throws java.io.IOException {
        StringBuilder form = new StringBuilder("token=" + server.issueToken(server.part(CoreEndpoints.class).account(phone)));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append('&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + StandIn.PREFIX + api).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (answer.get("errorCode").getAsInt() != 200) {
            throw new AssertionError(api + ": " + answer);
        }
        return answer.get("response");
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Clicks the entry showing exactly this text in the dialog shown last (a button or a list row),
     * once the dialog has laid it out (and its click guard, if it has one, takes the tap).
     */
    public static void chooseInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view;
        try {
            StandIn.waitFor(() -> exact(dialog.getWindow().getDecorView(), text) != null);
            view = exact(dialog.getWindow().getDecorView(), text);
        } catch (AssertionError e) {
            throw new AssertionError("the dialog does not show " + text + ": " + dialog + " " + texts(dialog.getWindow().getDecorView()));
        }
        Guards.waitForItem(view);
        press(view);
    }

    /**
     * Taps the list row that shows this text (waiting for it): where the tap lands, the innermost
     * view that takes clicks, else the ListView item or the RecyclerView row.
     */
    public static void clickRow(Activity activity, String text) {
        press(waitForExact(activity, text));
    }

    /** Taps the list row showing this text under the root view (a popup's, say). */
    public static void clickRowIn(View root, String text) {
        View[] found = new View[1];
        StandIn.waitFor(() -> (found[0] = exact(root, text)) != null);
        press(found[0]);
    }

    /** Taps the view as a finger would: see clickRow; a view in no list is clicked itself. */
    private static void press(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners() && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
                row.performClick();
                AppStart.idle();
                return;
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppStart.idle();
                return;
            }
            if (row.getParent() instanceof android.support.v7.widget.RecyclerView) {
                if (row.hasOnClickListeners()) {
                    row.performClick();
                } else {
                    tap((View) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
                }
                AppStart.idle();
                return;
            }
        }
        view.performClick();
        AppStart.idle();
    }

    /** Waits until the screen opened for a result finishes, then hands its result to the screen that opened it. */
    public static void handBack(Activity caller, org.robolectric.shadows.ShadowActivity.IntentForResult started, Activity screen) {
        StandIn.waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(started.intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppStart.idle();
    }

    /** A finger tap on the screen in the middle of where the view is drawn: what takes it is what lies there. */
    public static void tapOn(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(activity.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger tap on the view at (x, y) of it, for lists that read touches instead of clicks. */
    public static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        AppStart.idle();
    }
}
