/*
 * Turns timestamps and "yyyy-MM-dd HH:mm:ss" strings into short display text using Chinese-locale
 * patterns, and reads calendar fields. Strings go through parse, which gives null for null or
 * unparsable input. Each public string method then falls back to the raw text, or "" for null, so
 * a bad value still shows. format4Post picks a relative phrase from the milliseconds elapsed, and
 * past a day it compares calendar days and years against now.
 */
package com.taltevo.android.tools;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Month of the year, 1 to 12.
     */
    public static int getMonth(Timestamp time) {
        return calendar(time).get(Calendar.MONTH) + 1;
    }

    public static int getDayOfMonth(Timestamp time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * "yyyy-MM-dd", or "MM-dd" without the year.
     */
    public static String getDateFromMill(long millis, boolean withYear) {
        return format(withYear ? "yyyy-MM-dd" : "MM-dd", new Date(millis));
    }

    /**
     * Start time "yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm".
     */
    public static String format4Activity(String time) {
        Date date = parse(time);
        // An unparsable string is returned as given, and null becomes "", instead of failing.
        return date == null ? (time == null ? "" : time) : format("MM-dd HH:mm", date);
    }

    public static String format4Post(String time) {
        Date date = parse(time);
        // Goes through the Timestamp overload so both forms share the same relative wording; bad
        // input falls back the same way as format4Activity.
        return date == null ? (time == null ? "" : time) : format4Post(new Timestamp(date.getTime()));
    }

    /**
     * How long ago: just now, minutes, hours, yesterday, else the date.
     */
    public static String format4Post(Timestamp time) {
        if (time == null) {
            return "";
        }
        // Negative when the time is in the future, which lands in the first branch and shows as
        // just now.
        long ago = System.currentTimeMillis() - time.getTime();
        if (ago < 60 * 1000L) {
            return "刚刚";
        } else if (ago < 60 * 60 * 1000L) {
            // Whole minutes, truncated: 150000 ms ago gives 2.
            return ago / (60 * 1000L) + "分钟前";
        } else if (ago < 24 * 60 * 60 * 1000L) {
            return ago / (60 * 60 * 1000L) + "小时前";
        } else if (ago < 48 * 60 * 60 * 1000L && isYesterday(time)) {
            return "昨天 " + format("HH:mm", time);
        }
        // Times in the current year show month, day and clock; older ones show the full date
        // without the time.
        return format(calendar(time).get(Calendar.YEAR) == getYear() ? "MM-dd HH:mm" : "yyyy-MM-dd", time);
    }

    /**
     * Compares the year and day of year with a calendar moved back one day from now, so
     * Calendar.add handles the 1 January versus 31 December boundary.
     */
    private static boolean isYesterday(Date time) {
        Calendar day = calendar(time);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return day.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A null time yields the current moment instead of failing, so getMonth(null) gives this
     * month.
     */
    private static Calendar calendar(Date time) {
        Calendar calendar = Calendar.getInstance();
        if (time != null) {
            calendar.setTime(time);
        }
        return calendar;
    }

    private static String format(String pattern, Date date) {
        // SimpleDateFormat is not thread-safe, so a fresh one per call avoids sharing an instance
        // between callers.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        try {
            // Text that does not start with a match for FORMAT_FULL gives null; trailing text
            // after a match is ignored by DateFormat.parse.
            return time == null ? null : new SimpleDateFormat(FORMAT_FULL, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
