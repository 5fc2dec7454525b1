/*
 * Turns epoch-millisecond timestamps into display strings for work reports, using the default time
 * zone and calendar. formatTime picks relative wording by comparing the timestamp with the current
 * time, falling back to getWeekOfDate or fixed patterns for older values. The other methods apply
 * one of the shared static patterns. The week variants first move a Calendar back to the Monday of
 * the time's week.
 */
package com.taltevo.android.oa.workreport.utils;

import android.content.res.Resources;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.rest.workReport.WorkReportType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkReportDateUtil {

    private static final String TAG = WorkReportDateUtil.class.getSimpleName();

    /**
     * These patterns are shared by every call, and their literal CJK characters appear in the
     * output as written.
     */
    private static final SimpleDateFormat MMDD = new SimpleDateFormat("MM月dd日");
    private static final SimpleDateFormat HHMM = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat YYYYMM = new SimpleDateFormat("yyyy年MM月");
    private static final SimpleDateFormat MMDDHHMM = new SimpleDateFormat("MM-dd HH:mm");
    private static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat YYYYMMDD2 = new SimpleDateFormat("yyyy年MM月dd日");
    private static final SimpleDateFormat YYYYMMDDHHMM = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * Chooses wording by distance from now. The same calendar day gives the just-now label, a
     * minute count or HH:mm. The previous calendar day gives the yesterday label plus time.
     * Anything less than seven days old gives the weekday name and time. Older values give MM-dd
     * HH:mm within the current year, or yyyy-MM-dd otherwise.
     */
    public static String formatTime(long milliseconds) {
        Resources res = TaltevoApp.getContext().getResources();
        String strTime = "";

        long now = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(now);
        int y1 = calendar.get(Calendar.YEAR);
        int d1 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(milliseconds);
        int y2 = calendar.get(Calendar.YEAR);
        int d2 = calendar.get(Calendar.DAY_OF_YEAR);

        // Same day means equal year and day-of-year; a timestamp later today has a negative diff
        // and so lands in the just-now case.
        if (y1 == y2 && d1 == d2) {
            //今天
            long diff = now - milliseconds;
            if (diff < 60 * 1000) {
                strTime = res.getString(R.string.date_utils_just);
            } else if (diff >= 60 * 1000 && diff < 60 * 60 * 1000) {
                // Minutes are truncated: a diff of 150000 ms gives 2 followed by the minute label.
                strTime = (diff / (60 * 1000)) + res.getString(R.string.date_utils_one_minute);
            } else {
                strTime = HHMM.format(milliseconds);
            }
        } else {
            // Shifting the timestamp forward one day and matching today detects yesterday,
            // including across a year boundary, since Calendar.add carries into YEAR.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            y2 = calendar.get(Calendar.YEAR);
            d2 = calendar.get(Calendar.DAY_OF_YEAR);

            if (y1 == y2 && d1 == d2) {
                //昨天
                strTime = (calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + (calendar.get(Calendar.HOUR_OF_DAY))
                        + ":" + (calendar.get(Calendar.MINUTE) < 10 ? "0" : "") + (calendar.get(Calendar.MINUTE));
                // The padded time above is read from the shifted calendar; adding a day keeps hour
                // and minute, so it equals the original timestamp's time.
                strTime = res.getString(R.string.date_utils_yesterday) + " " + strTime;
            } else {
                // These two steps undo the one-day shift, then add a week; if the timestamp plus
                // seven days is still after now, it lies within the last seven days.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                calendar.add(Calendar.DAY_OF_YEAR, 7);

                if (calendar.getTimeInMillis() > now) {
                    //星期
                    calendar.add(Calendar.DAY_OF_YEAR, -7);

                    // After stepping back seven days the calendar holds the original time again,
                    // so a timestamp three days old gives its weekday name and HH:mm.
                    strTime = WorkReportDateUtil.getWeekOfDate(calendar.getTime()) + " " + HHMM.format(calendar.getTime());
                } else {
                    calendar.add(Calendar.DAY_OF_YEAR, -7);
                    // The original timestamp's year is compared with the current year y1 to decide
                    // whether the year is shown.
                    if (y1 == calendar.get(Calendar.YEAR)) {
                        //同一年
                        strTime = MMDDHHMM.format(calendar.getTime());
                    } else {
                        //不同年
                        strTime = YYYYMMDD.format(calendar.getTime());
                    }
                }
            }
        }

        return strTime;
    }

    /**
     * Labels a report period: day reports give MM月dd日, week reports give the Monday-to-Sunday
     * range, and month reports give yyyy年MM月. An unknown code is treated as a day report, and any
     * other type yields an empty string.
     */
    public static String formatTime2WorkReportTime(long time, Byte reportType) {
        WorkReportType type = WorkReportType.fromCode(reportType);
        if (null == type) {
            type = WorkReportType.DAY;
        }
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        // The Monday start must be set before DAY_OF_WEEK is changed below; with a Sunday start, a
        // Sunday time would resolve to the following Monday.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(time);
        switch (type) {
            case DAY:
                sb.append(MMDD.format(calendar.getTime()));
                break;
            case WEEK:
                // Setting DAY_OF_WEEK stays inside the calendar's current week, which starts on
                // Monday here, so the Monday chosen is the start of the time's week.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                sb.append(MMDD.format(calendar.getTime()));
                sb.append("～");
                // Six days after Monday is Sunday, so a Thursday time yields the Monday three days
                // earlier through the Sunday three days later.
                calendar.add(Calendar.DAY_OF_YEAR, 6);
                sb.append(MMDD.format(calendar.getTime()));
                break;
            case MONTH:
                sb.append(YYYYMM.format(calendar.getTime()));
                break;
            default:
                break;
        }
        return sb.toString();
    }

    /**
     * Gives the same Monday-to-Sunday range as the week case of formatTime2WorkReportTime, but the
     * start carries the year as yyyy年MM月dd日 while the end stays MM月dd日.
     */
    public static String factoryWeekDate(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        StringBuffer sb = new StringBuffer();
        sb.append(YYYYMMDD2.format(calendar.getTime()));
        sb.append("～");
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        sb.append(MMDD.format(calendar.getTime()));
        return sb.toString();
    }

    public static String factoryMonthDate(long timeMillis) {
        Date date = new Date(timeMillis);
        return YYYYMM.format(date);
    }

    public static String factoryDayDate(long timeMillis) {
        Date date = new Date(timeMillis);
        return YYYYMMDD2.format(date);
    }

    public static String formatMMDD(long time) {
        Date date = new Date(time);
        return MMDD.format(date);
    }

    public static String formatYYYYMMDDHHMM(long time) {
        Date date = new Date(time);
        return YYYYMMDDHHMM.format(date);
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting one indexes the array from 星期日;
     * a Wednesday (4) gives index 3, 星期三.
     */
    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }
}
