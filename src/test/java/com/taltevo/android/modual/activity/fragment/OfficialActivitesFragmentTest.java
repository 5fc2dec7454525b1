/*
 * Checks the event lists against the seeded server: Events shows official events and not Morning
 * Run, and the Hall shows Morning Run with its place but not the fair. Two paging tests seed 25
 * more events with moreEvents, open a list, wait for its first page and drag past the end. They
 * then wait for the adapter to count every event plus one footer row. moreEvents must run before
 * the list opens, because it starts the server and logs on.
 */
package com.taltevo.android.modual.activity.fragment;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.taltevo.android.R;

import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.Screen;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.testing.StandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.server.ActivityEndpoints;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browsing the community's official events, and events by tag in the exchange hall. */
@RunWith(RobolectricTestRunner.class)
public class OfficialActivitesFragmentTest {

    /**
     * Set by each test, or by moreEvents, so that stop can shut it down.
     */
    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void officialEventsThenEventsByTag() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity official = ServicesTesting.item("Events");
        View fair = ServicesTesting.waitForText(official, "Spring Garden Fair");
        // the tag ("Fair") set apart from the title
        assertEquals("|", ((TextView) ((View) fair.getParent()).findViewById(R.id.tv_title_separator)).getText().toString());
        assertNotNull(ServicesTesting.findText(official.getWindow().getDecorView(), "Cooking Class"));
        // Morning Run is a Hall event (see below), so the official list must leave it out.
        assertNull(ServicesTesting.findText(official.getWindow().getDecorView(), "Morning Run"));

        Activity hall = ServicesTesting.item("Hall");
        // an event's title above its place
        assertTrue(Screen.top(ServicesTesting.waitForText(hall, "Morning Run")) < Screen.top(ServicesTesting.waitForText(hall, "Lake gate")));
        assertNull(ServicesTesting.findText(hall.getWindow().getDecorView(), "Spring Garden Fair"));
    }

    @Test
    public void nearbyEventsLoadTheNextPageAtTheEnd() throws Exception {
        // The returned map is the server's own store, so its size after seeding is the total that
        // the list must reach.
        Map<Long, JsonObject> events = moreEvents();
        RecyclerView list = SocialTesting.find(ServicesTesting.item("Nearby"), RecyclerView.class);
        // A count above 1 means the first page has arrived along with the footer row.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 1);
        pullAtTheEnd(list);
        // all the community's events and the footer
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == events.size() + 1);
    }

    @Test
    public void officialEventsLoadTheNextPageAtTheEnd() throws Exception {
        moreEvents();
        RecyclerView list = SocialTesting.find(ServicesTesting.item("Events"), RecyclerView.class);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 1);
        pullAtTheEnd(list);
        // the 25 added, the seed's two official events and the footer
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 28);
    }

    /** 25 more official events in Cai's community than the seed's, Cai logged on. */
    private Map<Long, JsonObject> moreEvents() throws Exception {
        server = ServicesTesting.start();
        // Events put into this map are seen by the server's later responses.
        Map<Long, JsonObject> events = server.part(ActivityEndpoints.class).activities;
        for (long id = 200; id < 225; id++) {
            // A deep copy of seed event 1 keeps its community and other fields while the edits
            // below leave event 1 untouched.
            JsonObject event = events.get(1L).deepCopy();
            // Setting activityId and postId to the same new id, with a numbered subject, makes
            // each copy a distinct row.
            event.addProperty("activityId", id);
            event.addProperty("postId", id);
            event.addProperty("subject", "Walk " + id);
            events.put(id, event);
        }
        // Logging on after seeding means the list's first load already sees all the events.
        ServicesTesting.logOn(ServicesTesting.CAI);
        return events;
    }

    /** The list shown at its end, where a finger pulls it up once more and lets go. */
    private static void pullAtTheEnd(RecyclerView list) {
        // Scrolls to the footer and idles so the layout settles before the drag starts.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStart.idle();
        // The drag starts at the horizontal centre, 10 px above the bottom edge.
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 100 ms apart, lift the finger by 30 px each, from 30 up to 150 px.
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - 30 * i, 0));
        }
        // The finger rests at 150 px until 1500 ms, then lifts at 1600 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y - 150, 0));
        // Idling lets the next-page request and the adapter update run.
        AppStart.idle();
    }
}
