package com.taltevo.android.vendor.modual.resourcereservation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.schedule.ScheduleView;
import com.taltevo.android.sdk.widget.schedule.model.ScheduleEventRect;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.park.ParkTesting;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

/** Steps of the reservation tests: the launchpad item, a row's button, time cells tapped as a finger does. */
public final class RentalSteps {

    private RentalSteps() {
    }

    /** Opens the meeting rooms from their launchpad item (action RENTAL, resource type 7). */
    public static Activity openList() {
        return ParkTesting.item("Meeting rooms");
    }

    /** Taps the view showing exactly buttonText within the row (a list item) that shows rowText. */
    public static void tapInRow(Activity activity, String rowText, String buttonText) {
        View row = ParkTesting.waitForText(activity, rowText);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView || row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        ParkTesting.tap(ParkTesting.findText(row, buttonText, true));
    }

    /** A finger's tap on the middle of the view, through the window (for lists that read touches). */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ParkTesting.idle();
    }

    /** Shows the week of tomorrow: the screen's date menu, tomorrow picked in the calendar; gives tomorrow's start. */
    public static long showTomorrow(Activity activity) throws Exception {
        return showDay(activity, tomorrowAt(0));
    }

    /** As showTomorrow, for the day starting at day (the same day on a second screen, even past midnight). */
    public static long showDay(Activity activity, long day) throws Exception {
        // the screen has shown its first page (frames drawn) before the user picks a date
        ScheduleView schedule = (ScheduleView) activity.findViewById(R.id.schedule_view);
        long end = System.currentTimeMillis() + 20000;
        while (rects(schedule).isEmpty() && System.currentTimeMillis() < end) {
            draw(schedule);
            StandIn.waitFor(() -> true);
            Thread.sleep(50);
        }
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(R.id.action_choose_date);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ParkTesting.dialogShown();
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setTimeInMillis(day);
        picker.updateDate(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH), date.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ParkTesting.idle();
        return day;
    }

    /** Tomorrow at this hour (ms). */
    public static long tomorrowAt(int hour) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        day.set(java.util.Calendar.HOUR_OF_DAY, hour);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Taps the free cell of the schedule whose time unit starts at begin (draws the schedule first, as the screen would). */
    public static void tapCell(ScheduleView schedule, long begin) throws Exception {
        float[] at = null;
        long end = System.currentTimeMillis() + 20000;
        while (at == null && System.currentTimeMillis() < end) {
            draw(schedule);
            float left = Float.MAX_VALUE;
            float next = Float.MAX_VALUE;
            long latest = 0;
            for (ScheduleEventRect rect : rects(schedule)) {
                long from = rect.event.jsonTag == null ? 0 : new JSONObject(rect.event.jsonTag).optLong("beginTime");
                latest = Math.max(latest, from);
                left = Math.min(left, rect.rectF.left);
                if (from == begin && tapPoint(schedule, rect.rectF) != null) {
                    at = tapPoint(schedule, rect.rectF);
                }
            }
            for (ScheduleEventRect rect : rects(schedule)) {
                if (rect.rectF.left > left) {
                    next = Math.min(next, rect.rectF.left);
                }
            }
            if (at == null && latest != 0 && latest < begin && next != Float.MAX_VALUE) {
                // the day lies right of the screen (it scrolls to today only when drawn before the answer): swipe a day on
                drag(schedule, (next - left) / 0.75f, schedule.getHeight() / 2f);
                continue;
            }
            if (at == null) {
                StandIn.waitFor(() -> true);
                Thread.sleep(50);
            }
        }
        if (at == null) {
            throw new AssertionError("no cell at " + begin + " among " + describe(schedule));
        }
        long t = SystemClock.uptimeMillis();
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // a single tap is confirmed once no second tap followed within the double-tap timeout (looper time)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /**
     * Taps the first count free cells one after another in a day column (the earliest such run on
     * the screen); gives the start of the first.
     */
    public static long tapFreeCells(ScheduleView schedule, int count) throws Exception {
        return tapFreeCells(schedule, count, 0);
    }

    /** As tapFreeCells, among the cells starting at notBefore or later. */
    public static long tapFreeCells(ScheduleView schedule, int count, long notBefore) throws Exception {
        long first = 0;
        long end = System.currentTimeMillis() + 20000;
        while (first == 0 && System.currentTimeMillis() < end) {
            draw(schedule);
            java.util.TreeMap<Long, Boolean> free = new java.util.TreeMap<>();
            for (ScheduleEventRect rect : rects(schedule)) {
                if (rect.event.jsonTag != null && new JSONObject(rect.event.jsonTag).optLong("beginTime") >= notBefore
                        && tapPoint(schedule, rect.rectF) != null) {
                    JSONObject rule = new JSONObject(rect.event.jsonTag);
                    free.put(rule.optLong("beginTime"), rect.event.status == com.taltevo.android.sdk.widget.schedule.model.ScheduleEvent.Status.IDLE
                            && rule.optInt("status") == 0);
                }
            }
            for (Long begin : free.keySet()) {
                boolean run = true;
                for (int i = 0; i < count; i++) {
                    run &= Boolean.TRUE.equals(free.get(begin + i * 3600000L));
                }
                if (run) {
                    first = begin;
                    break;
                }
            }
            if (first == 0) {
                StandIn.waitFor(() -> true);
                Thread.sleep(50);
            }
        }
        if (first == 0) {
            throw new AssertionError("no " + count + " free cells among " + describe(schedule));
        }
        for (int i = 0; i < count; i++) {
            tapCell(schedule, first + i * 3600000L);
        }
        return first;
    }

    /** A finger's slow swipe leftwards by dx (no fling). */
    private static void drag(ScheduleView schedule, float dx, float y) {
        float x = schedule.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x - dx * i / 10, y, 0));
        }
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        schedule.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x - dx, y, 0));
        StandIn.waitFor(() -> true);
    }

    private static void draw(ScheduleView schedule) {
        ParkTesting.idle();
        schedule.computeScroll();
        Bitmap bitmap = Bitmap.createBitmap(schedule.getWidth(), schedule.getHeight(), Bitmap.Config.ARGB_8888);
        schedule.draw(new Canvas(bitmap));
    }

    /**
     * Where a finger taps the cell: the middle of its part on the screen below the header band of
     * dates (which takes no taps; the schedule scrolls to the hour of the day); null if none shows.
     */
    private static float[] tapPoint(ScheduleView schedule, RectF cell) throws Exception {
        Field height = ScheduleView.class.getDeclaredField("mColumnHeaderTextHeight");
        Field padding = ScheduleView.class.getDeclaredField("mColumnHeaderTextPadding");
        height.setAccessible(true);
        padding.setAccessible(true);
        float top = Math.max(cell.top, ((Number) height.get(schedule)).floatValue() + ((Number) padding.get(schedule)).floatValue() * 2);
        float bottom = Math.min(cell.bottom, schedule.getHeight());
        return cell.right <= schedule.getWidth() && top < bottom ? new float[]{cell.centerX(), (top + bottom) / 2} : null;
    }

    public static String describe(ScheduleView schedule) throws Exception {
        Field origin = ScheduleView.class.getDeclaredField("mCurrentOrigin");
        origin.setAccessible(true);
        StringBuilder out = new StringBuilder("origin " + origin.get(schedule) + " size " + schedule.getWidth() + "x" + schedule.getHeight());
        for (ScheduleEventRect rect : rects(schedule)) {
            out.append(' ').append(rect.key).append('=').append(rect.event.status).append(':').append(rect.event.display)
                    .append('@').append(rect.rectF).append(" from ")
                    .append(rect.event.jsonTag == null ? null : new JSONObject(rect.event.jsonTag).optLong("beginTime"));
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static List<ScheduleEventRect> rects(ScheduleView schedule) throws Exception {
        Field field = ScheduleView.class.getDeclaredField("mEventRects");
        field.setAccessible(true);
        return (List<ScheduleEventRect>) field.get(schedule);
    }
}
