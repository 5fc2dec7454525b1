/*
 * Drives AddActivityActivity as ADA, from the Events list's fab through each form field, then
 * reads the created event from the server's ActivityEndpoints part; a second test drives
 * AddActivityDetailActivity alone. Picker screens are faked by answering each started intent with
 * receiveResult, and dates are chosen through pickDay. The first send uses an end day before the
 * start, to check the refusal dialog and that no event was added; the end is then corrected and
 * the form sent again. events copies the stored activities, and the test reads the fourth entry as
 * the new event after the three seeded ones.
 */
package com.taltevo.android.modual.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.support.design.widget.TextInputLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltevo.android.R;
import com.taltevo.android.modual.address.LocateAddressActivity;
import com.taltevo.android.sdk.map.MyMapView;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Guards;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.StandIn;

import com.baidu.mapapi.map.MapView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.server.ActivityEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/** An official publisher creates an event: cover, title, detail, tag, days, place; it is posted as a forum topic. */
@RunWith(RobolectricTestRunner.class)
public class AddActivityActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    private List<JsonObject> events() {
        return new ArrayList<>(server.part(ActivityEndpoints.class).activities.values());
    }

    /**
     * Opens the field's date dialog, sets today plus daysAhead, confirms, and idles so the form's
     * listener runs. Calendar.add rolls the month: 5 days ahead of the 28th of a 30-day month
     * gives the 3rd of the next month.
     */
    private static void pickDay(Activity screen, int id, int daysAhead) {
        screen.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysAhead);
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    @Test
    public void createAnOfficialEvent() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity list = ServicesTesting.item("Events");
        ServicesTesting.waitForText(list, "Spring Garden Fair");
        StandIn.waitFor(() -> list.findViewById(R.id.fab).isShown());
        list.findViewById(R.id.fab).performClick();
        Activity form = ServicesTesting.next();

        // the cover, picked from the album
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.layout_action_new).performClick();
        ServicesTesting.tapInDialog("从相册选择");
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The picker intent's "out-path" extra names the file the form reads back. A 40×30 JPEG is
        // written there before answering RESULT_OK with an empty intent.
        try (FileOutputStream out = new FileOutputStream(picker.getStringExtra("out-path"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent());

        ((TextInputLayout) form.findViewById(R.id.text_input_layout)).getEditText().setText("Book Club");
        form.findViewById(R.id.activity_detail_container).performClick();
        // The detail editor's result carries "content", and the tag picker's carries "KEY_TAG" as
        // a JSON object string.
        shadowOf(form).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().putExtra("content", "We read one book a month."));
        form.findViewById(R.id.tag_container).performClick();
        shadowOf(form).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().putExtra("KEY_TAG", "{\"name\":\"Reading\"}"));
        form.findViewById(R.id.switch_all_day).performClick();
        pickDay(form, R.id.start_time_container, 5);
        // The end is 3 days ahead while the start is 5, so the first send is meant to be refused.
        pickDay(form, R.id.end_time_container, 3);
        // the place, picked on the map (opened where the phone is): a tap beside the centre, then named
        ServicesTesting.phoneAt(22.561, 113.971);
        form.findViewById(R.id.address_container).performClick();
        Activity map = ServicesTesting.next();
        assertTrue(map instanceof LocateAddressActivity);
        MapView mapView = ((MyMapView) map.findViewById(R.id.my_map_view)).getMapView();
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, 60 px right of and 40 px above the map's centre, make a
        // tap. The picked point must still read 22.56… and 113.97….
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mapView.getWidth() / 2f + 60, mapView.getHeight() / 2f - 40, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, mapView.getWidth() / 2f + 60, mapView.getHeight() / 2f - 40, 0));
        TextView picked = map.findViewById(R.id.tv_address_info_detail);
        StandIn.waitFor(() -> picked.isShown() && picked.getText().toString().matches("22\\.56\\d*°N, 113\\.97\\d*°E"));
        // Kept to compare with the stored coordinates formatted to five decimals, so the screen's
        // text must carry exactly five.
        String point = picked.getText().toString();
        ServicesTesting.tap(map.findViewById(R.id.tv_address_info_name));
        ((EditText) Screen.dialog().findViewById(R.id.edit_text)).setText("Library");
        ServicesTesting.tapInDialog("确定");
        // The menu's OK returns the named place to the form, where "Library" must then appear.
        shadowOf(map).clickMenuItem(R.id.menu_locate_address_ok);
        ServicesTesting.waitForText(form, "Library");

        // an end before the start is refused, with the reason
        shadowOf(form).clickMenuItem(R.id.menu_forum_send);
        AppStart.idle();
        assertTrue(Screen.text(Screen.dialog().getWindow().getDecorView()).contains("活动结束时间应晚于活动开始时间"));
        ServicesTesting.tapInDialog("我知道了");
        // The form stays open, and the server still holds only the three seeded events.
        assertTrue(!form.isFinishing() && events().size() == 3);
        Guards.waitForTap(form.findViewById(R.id.end_time_container));
        // The end moves to 5 days ahead, the same day as the start, and the second send must
        // finish the form.
        pickDay(form, R.id.end_time_container, 5);
        Guards.waitForTap(form, R.id.menu_forum_send);
        shadowOf(form).clickMenuItem(R.id.menu_forum_send);
        StandIn.waitFor(form::isFinishing);

        JsonObject event = events().get(3);
        assertEquals("Book Club", event.get("subject").getAsString());
        assertEquals("Reading", event.get("tag").getAsString());
        assertEquals("Library", event.get("location").getAsString());
        assertEquals(point, String.format(Locale.US, "%.5f°N, %.5f°E", event.get("latitude").getAsDouble(), event.get("longitude").getAsDouble()));
        assertTrue(event.get("posterUrl").getAsString().startsWith(server.getBaseUrl()));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        // Only the yyyy-MM-dd prefix of the start time is compared, against today plus 5 days as
        // picked.
        assertTrue(event.get("startTime").getAsString().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
        Activity again = ServicesTesting.item("Events");
        // The new event is listed when the Events item is opened again.
        ServicesTesting.waitForText(again, "Book Club");
    }

    /** An image removed from the event's detail is not handed back with the detail. */
    @Test
    public void imageRemovedFromTheDetailIsNotReturned() throws Exception {
        server = ServicesTesting.start();
        // Two 40×30 JPEGs are written to the cache directory, and their paths are passed as
        // contentUri entries in the "attaches" JSON.
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "detail" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(image)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            paths[i] = image.getPath();
        }
        Activity detail = AppStart.show(new Intent(RuntimeEnvironment.getApplication(), AddActivityDetailActivity.class)
                .putExtra("content", "We read one book a month.")
                .putExtra("attaches", "[{\"contentUri\":\"" + paths[0] + "\"},{\"contentUri\":\"" + paths[1] + "\"}]"));
        ((ViewGroup) detail.findViewById(R.id.img_keeper)).getChildAt(0).findViewById(R.id.del).performClick();
        shadowOf(detail).clickMenuItem(R.id.menu_complete);
        // The result intent's "attaches" is parsed back, and only the second image's contentUri
        // may remain.
        JsonArray returned = new Gson().fromJson(shadowOf(detail).getResultIntent().getStringExtra("attaches"), JsonArray.class);
        assertEquals(1, returned.size());
        assertEquals(paths[1], returned.get(0).getAsJsonObject().get("contentUri").getAsString());
    }
}
