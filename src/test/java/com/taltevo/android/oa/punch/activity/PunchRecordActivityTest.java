package com.taltevo.android.oa.punch.activity;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.taltevo.android.R;

import com.taltevo.android.oa.OaTesting;
import com.taltevo.android.testing.AppStart;
import com.taltevo.android.testing.ServicesTesting;
import com.taltevo.android.testing.SocialTesting;
import com.taltevo.android.oa.punch.fragment.PunchFragmentTest;
import com.taltevo.android.testing.StandIn;
import com.taltevo.android.vendor.modual.workflow.WorkflowTesting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Today's punch in the records, with the shift; a late punch offers the abnormal-punch request
 * form, whose request the approver reads as the punch it is about.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchRecordActivityTest {

    private StandInServer server;

    @After
    public void stop() {
        ServicesTesting.stop(server);
    }

    @Test
    public void recordsShowTodayAndTheShift_latePunchOpensTheRequestForm() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity punch = PunchFragmentTest.clockIn();

        shadowOf(punch).clickMenuItem(3);
        Activity records = ServicesTesting.next();
        SocialTesting.waitForText(records, "早班");
        SocialTesting.waitForText(records, "打卡时间");
        ServicesTesting.tap(records, "异常申请");
        Activity form = ServicesTesting.next();
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        SocialTesting.waitForText(form, today);
        SocialTesting.waitForText(form, "上班");
        OaTesting.write(form, "原因", "忘带工牌");
        OaTesting.tapExactly(form, "提交");
        StandIn.waitFor(form::isFinishing);

        ServicesTesting.logOn(ServicesTesting.ADA);
        Activity detail = WorkflowTesting.openTodo("打卡异常");
        SocialTesting.waitForText(detail, today + " 上班");
        SocialTesting.waitForExact(detail, "忘带工牌");
    }

    /**
     * Exceptions only on the rule's work days (Monday to Friday) since the user joined the company:
     * Ben joins it again today, Cai is one of its first contacts. Last month's days, as the records'
     * month calendar marks them (a red dot), are checked whatever today is.
     */
    @Test
    public void exceptionsOnlyOnWorkDaysSinceJoining() throws Exception {
        server = ServicesTesting.start();
        String ben = String.valueOf(SocialTesting.uid(server, ServicesTesting.BEN));
        SocialTesting.call(server, ServicesTesting.BEN, "/contact/leave", "enterpriseId", "5001");
        SocialTesting.call(server, ServicesTesting.BEN, "/org/applyForEnterpriseContact", "organizationId", "5001", "contactName", "Ben Baker");
        SocialTesting.call(server, ServicesTesting.ADA, "/contact/approveContact", "enterpriseId", "5001", "userId", ben);
        LocalDate today = LocalDate.now();
        YearMonth last = YearMonth.from(today).minusMonths(1);

        ServicesTesting.logOn(ServicesTesting.BEN);
        assertEquals(0, exceptions(records("本月异常 0 天"), last));
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity records = records("本月异常 " + workDays(today.withDayOfMonth(1), today) + " 天");
        assertEquals(workDays(last.atDay(1), today.withDayOfMonth(1)), exceptions(records, last));
    }

    /** A day of last month, tapped in the records' calendar, shows that day's punches. */
    @Test
    public void pastDayShowsItsPunches() throws Exception {
        server = ServicesTesting.start();
        ServicesTesting.logOn(ServicesTesting.CAI);
        Activity records = records("本月异常");
        YearMonth last = YearMonth.from(LocalDate.now()).minusMonths(1);
        exceptions(records, last);

        ServicesTesting.tap(day(records.findViewById(R.id.mcv_punch_record_month), CalendarDay.from(last.getYear(), last.getMonthValue() - 1, 15)));
        SocialTesting.waitForText(records, "上班");
    }

    /** The punch clock reads the month's exceptions, then its menu opens the records. */
    private static Activity records(String month) {
        Activity punch = ServicesTesting.item("考勤打卡");
        SocialTesting.waitForText(punch, month);
        shadowOf(punch).clickMenuItem(3);
        Activity records = ServicesTesting.next();
        SocialTesting.waitForText(records, "早班");
        return records;
    }

    private static long workDays(LocalDate from, LocalDate before) {
        return from.datesUntil(before).filter(d -> d.getDayOfWeek().getValue() <= 5).count();
    }

    /** The days of the month the records' calendar marks red, once it shows a dot on each, swiped to it from this month. */
    private static long exceptions(Activity records, YearMonth month) {
        MaterialCalendarView calendar = (MaterialCalendarView) records.findViewById(R.id.mcv_punch_record_month);
        calendar.goToPrevious();
        Map<Integer, Integer> dots = new HashMap<>();
        StandIn.waitFor(() -> {
            dots.clear();
            dots(calendar, month, dots);
            return dots.size() == month.lengthOfMonth();
        });
        return dots.values().stream().filter(colour -> colour == Color.RED).count();
    }

    /** The calendar's day view of this day, or null. */
    private static View day(View view, CalendarDay day) {
        if (view instanceof CheckedTextView) {
            try {
                Method date = view.getClass().getMethod("getDate");
                date.setAccessible(true);
                return day.equals(date.invoke(view)) ? view : null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = day(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The colour of each dot the calendar's day views draw on a day of the month. */
    private static void dots(View view, YearMonth month, Map<Integer, Integer> found) {
        if (view instanceof CheckedTextView && ((CheckedTextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((CheckedTextView) view).getText();
            CalendarDay day;
            try {
                // the library's day view (a class of its package) names its day only so
                Method date = view.getClass().getMethod("getDate");
                date.setAccessible(true);
                day = (CalendarDay) date.invoke(view);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            for (DotSpan dot : text.getSpans(0, text.length(), DotSpan.class)) {
                if (day.getYear() == month.getYear() && day.getMonth() + 1 == month.getMonthValue()) {
                    dot.drawBackground(new Canvas() {
                        @Override
                        public void drawCircle(float cx, float cy, float radius, Paint paint) {
                            found.put(day.getDay(), paint.getColor());
                        }
                    }, new Paint(), 0, 0, 0, 0, 0, text, 0, text.length(), 0);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dots(((ViewGroup) view).getChildAt(i), month, found);
        }
    }
}
