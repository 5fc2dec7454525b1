package com.taltevo.android.forum;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.server.CoreEndpoints;
import standin.server.StandInServer;

/**
 * The forum and web tests' stand-in: two neighbours with their homes in Garden Court, Ann (Block
 * A 101) and Bob (Block A 102). Logging on, routes and finding views go through AppStart and
 * SocialTesting.
 */
public final class ForumTesting {

    public static final String ANN = "13700000001";
    public static final String BOB = "13700000002";

    private ForumTesting() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = AppStart.start(ANN, BOB);
        String[][] people = {{ANN, "Ann", "101"}, {BOB, "Bob", "102"}};
        for (String[] p : people) {
            server.part(CoreEndpoints.class).account(p[0]).profile.addProperty("nickName", p[1]);
            SocialTesting.call(server, p[0], "/address/claimAddress", "communityId", "1001",
                    "buildingName", "Block A", "apartmentName", p[2]);
        }
        return server;
    }

    /**
     * What a user's phone does when it posts: a topic in Garden Court's forum (forum 1, topics
     * category 1001 unless given) with these fields; returns its id.
     */
    public static long post(StandInServer server, String phone, String... namesAndValues) {
        String[] form = new String[namesAndValues.length + 6];
        form[0] = "sceneToken";
        form[1] = server.part(CoreEndpoints.class).account(phone).scenes.get(0).getSceneToken();
        form[2] = "forumId";
        form[3] = "1";
        form[4] = "contentCategory";
        form[5] = "1001";
        System.arraycopy(namesAndValues, 0, form, 6, namesAndValues.length);
        for (int i = 6; i < form.length; i += 2) {
            if (form[i].equals("contentCategory")) {
                form[5] = form[i + 1];
            }
        }
        SocialTesting.response(server, phone, "/ui/forum/newTopicByScene", form);
        long id = 0;
        for (long t : server.part(standin.server.ForumEndpoints.class).topics.keySet()) {
            id = t;
        }
        return id;
    }

    /** The topic the stand-in keeps with this subject. */
    public static com.google.gson.JsonObject topic(StandInServer server, String subject) {
        for (com.google.gson.JsonObject t : server.part(standin.server.ForumEndpoints.class).topics.values()) {
            if (t.has("subject") && subject.equals(t.get("subject").getAsString())) {
                return t;
            }
        }
        throw new AssertionError("no topic " + subject);
    }

    /**
     * Logs on through the logon screen, then does what the main screen's data start does for the
     * forum (the user's profile is fetched, the user's home becomes the current scene, as the
     * scene chooser sets it). The main screen itself is shown only for an item the user taps on
     * it (item): its tab fragments live in ComboType and sit in one main screen at a time.
     */
    public static void logOn(StandInServer server, String phone) {
        AppStart.logOn(phone);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        com.taltevo.android.volley.vendor.impl.RestRequestManager.addRequest(
                new com.taltevo.android.rest.user.GetUserInfoRequest(app).call(), app);
        StandIn.waitFor(() -> com.taltevo.android.cache.UserCacheSupport.get(app) != null);
        SceneHelper.update(server.part(CoreEndpoints.class).account(phone).scenes.get(0));
        AppStart.forgetStarted();
    }

    /** Taps the job's item on the main screen (AppStart.tapItem) and shows the screen it opened. */
    public static Activity item(String label) {
        AppStart.tapItem(label);
        return ServicesTesting.next();
    }

    /** Waits until a row of the list shows exactly this text (not counting other views), then taps the row. */
    public static void tapRow(ViewGroup list, String text) {
        View[] row = new View[1];
        StandIn.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (SocialTesting.exact(list.getChildAt(i), text) != null) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        if (list instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) list;
            int position = adapterView.getPositionForView(row[0]);
            adapterView.performItemClick(row[0], position, adapterView.getItemIdAtPosition(position));
        } else {
            row[0].performClick();
        }
        AppStart.idle();
    }

    /** The text fields the screen shows, top to bottom. */
    public static List<EditText> fields(Activity activity) {
        List<EditText> fields = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), fields);
        return fields;
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText && view.isShown()) {
            fields.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** A picture in the phone's storage, as the camera or album leaves one. */
    public static String picture(String name) throws IOException {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(120, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Taps the entry with this text in the dialog shown last (past its click guard), after laying the dialog out as a screen would. */
    public static void chooseInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        View[] found = new View[1];
        StandIn.waitFor(() -> (found[0] = SocialTesting.exact(root, text)) != null);
        for (View v = found[0]; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof android.widget.AdapterView || v.getParent() instanceof android.support.v7.widget.RecyclerView) {
                SocialTesting.clickRowIn(root, text);
                return;
            }
            if (v.hasOnClickListeners()) {
                Guards.waitForItem(v);
                v.performClick();
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError(text + " cannot be tapped");
    }
}
