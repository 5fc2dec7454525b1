/*
 * Turns message timestamps into short localized labels, using Calendar in the device's default
 * time zone. getTime gives a relative "just now", minutes or hours for today, a yesterday label,
 * and otherwise MM-dd, with HH:mm on request for the last two. getConversationTime always adds
 * HH:mm after a today label, a yesterday label or MM-dd. Both methods detect yesterday by moving
 * the target forward one day and comparing it with now.
 */
package com.taltevo.android.message;

import android.content.Context;

import com.taltevo.android.R;

import java.util.Calendar;

public class MessageUtils {

    public static String getTime(Context context, long timestamp) {
        // Same as the three-argument form without the HH:mm suffix for yesterday and older dates.
        return getTime(context, timestamp, false);
    }

    public static String getTime(Context context, long timestamp, boolean containTime) {
        String result;
        long now = System.currentTimeMillis();
        Calendar calendar_now = Calendar.getInstance();
        calendar_now.setTimeInMillis(now);
        Calendar calendar_target = Calendar.getInstance();
        calendar_target.setTimeInMillis(timestamp);

        if (calendar_now.get(Calendar.YEAR) == calendar_target.get(Calendar.YEAR)
                && calendar_now.get(Calendar.DAY_OF_YEAR) == calendar_target.get(Calendar.DAY_OF_YEAR)) {
            // 今天
            long offset = now - timestamp;
            // The offset is in milliseconds; a timestamp later today than now gives a negative
            // offset and also lands in this branch.
            if (offset < 60*1000) {
                result = context.getResources().getString(R.string.date_utils_just);
            } else if (offset >= 60*1000 && offset < 60*60*1000) {
                // Whole minutes, truncated: an offset of 150000 ms gives "2" followed by the
                // minute string.
                result = offset/(60*1000) + context.getResources().getString(R.string.date_utils_one_minute);
            } else {
                // Whole hours: an offset of 3.5 hours gives "3" followed by the hour string.
                result = offset/(60*60*1000) + context.getResources().getString(R.string.date_utils_one_hour);
            }
            return result;
        }

        // Shifting the target rather than now keeps the year-boundary case right: Dec 31 plus one
        // day becomes Jan 1 of the next year and matches a "now" on Jan 1.
        calendar_target.add(Calendar.DAY_OF_MONTH, 1);
        if (calendar_now.get(Calendar.YEAR) == calendar_target.get(Calendar.YEAR) &&
                calendar_now.get(Calendar.DAY_OF_YEAR) == calendar_target.get(Calendar.DAY_OF_YEAR)) {
            // 昨天
            if (containTime) {
                // 要返回更精确的时间，精确到小时和分钟
                String hour = calendar_target.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "";
                hour += calendar_target.get(Calendar.HOUR_OF_DAY);

                String minute = calendar_target.get(Calendar.MINUTE) < 10 ? "0" : "";
                minute += calendar_target.get(Calendar.MINUTE);

                result = context.getResources().getString(R.string.date_utils_yesterday) + " " + hour + ":" + minute;
            } else {
                result = context.getResources().getString(R.string.date_utils_yesterday);
            }

            return result;
        }

        // Undoes the shift so month and day below describe the original date.
        calendar_target.add(Calendar.DAY_OF_MONTH, -1);
        // MONTH is zero-based, so March reads 2 and prints as "03"; the result carries no year, so
        // the same date in different years formats identically.
        String month = calendar_target.get(Calendar.MONTH)+1 < 10 ? "0" : "";
        month += calendar_target.get(Calendar.MONTH)+1;
        String day = calendar_target.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "";
        day += calendar_target.get(Calendar.DAY_OF_MONTH);

        if (containTime) {
            // 要返回更精确的时间，精确到小时和分钟
            String hour = calendar_target.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "";
            hour += calendar_target.get(Calendar.HOUR_OF_DAY);

            String minute = calendar_target.get(Calendar.MINUTE) < 10 ? "0" : "";
            minute += calendar_target.get(Calendar.MINUTE);

            result = month + "-" + day + " " + hour + ":" + minute;
        } else {
            result = month + "-" + day;
        }
        return result;
    }

    /**
     * Unlike getTime, it never gives a relative "just now" or minutes form, and always ends with
     * the time of day.
     */
    public static String getConversationTime(Context context, long timestamp) {
        String result;
        long now = System.currentTimeMillis();

        Calendar calendar_now = Calendar.getInstance();
        calendar_now.setTimeInMillis(now);

        Calendar calendar_target = Calendar.getInstance();
        calendar_target.setTimeInMillis(timestamp);

        // Hour and minute are read before the day shift below and are reused in every branch.
        String hour = calendar_target.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "";
        hour += calendar_target.get(Calendar.HOUR_OF_DAY);

        String minute = calendar_target.get(Calendar.MINUTE) < 10 ? "0" : "";
        minute += calendar_target.get(Calendar.MINUTE);

        if (calendar_now.get(Calendar.YEAR) == calendar_target.get(Calendar.YEAR)
                && calendar_now.get(Calendar.DAY_OF_YEAR) == calendar_target.get(Calendar.DAY_OF_YEAR)) {

            result = context.getResources().getString(R.string.date_utils_today) + " " + hour + ":" + minute;
            return result;
        }

        calendar_target.add(Calendar.DAY_OF_MONTH, 1); // 加一天，判断是否为昨天
        if (calendar_now.get(Calendar.YEAR) == calendar_target.get(Calendar.YEAR) &&
                calendar_now.get(Calendar.DAY_OF_YEAR) == calendar_target.get(Calendar.DAY_OF_YEAR)) {

            result = context.getResources().getString(R.string.date_utils_yesterday) + " " + hour + ":" + minute;
        } else {
            // 更早的日期则返回具体日期
            calendar_target.add(Calendar.DAY_OF_MONTH, -1); // 恢复原日期
            String month = calendar_target.get(Calendar.MONTH)+1 < 10 ? "0" : "";
            month += calendar_target.get(Calendar.MONTH)+1;

            String day = calendar_target.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "";
            day += calendar_target.get(Calendar.DAY_OF_MONTH);

            result = month + "-" + day + " " + hour + ":" + minute;
        }

        return result;
    }
}
