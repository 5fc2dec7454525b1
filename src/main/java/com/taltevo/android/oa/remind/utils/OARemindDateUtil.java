/*
 * Turns epoch-millisecond timestamps into short Chinese day labels for display, each relative to
 * the device's current local day. Each of the three formatters runs the same steps: reduce both
 * the current time and the input to local midnight, then test the input's day against today,
 * yesterday, the day before yesterday, tomorrow and the day after tomorrow, then against this,
 * next and last Monday-based week, and finally against the current calendar year. The three differ
 * only in how the label is joined with an MM-dd date. getDateMillis exposes the same midnight
 * reduction on its own. Every method is static and shares only the two date-format fields.
 */
package com.taltevo.android.oa.remind.utils;

import com.taltevo.android.oa.remind.OARemindConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stateless helper; the only state shared across calls is the two static formatters below.
 */
public class OARemindDateUtil {
    private static final String TAG = OARemindDateUtil.class.getSimpleName();
    /**
     * Month-day pattern, used for dates in the current year and as the date part that
     * formatDateString and formatShareDate attach to a label.
     */
    private static final SimpleDateFormat MD = new SimpleDateFormat("MM-dd");
    /**
     * Pattern with the year, used only when the day falls outside the current calendar year.
     */
    private static final SimpleDateFormat YYYYMD = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns a label for the reminder's day: a word for today, yesterday, the day before
     * yesterday, tomorrow or the day after tomorrow; a weekday word from OARemindConstants for
     * this, next or last week; otherwise a bare date. Returns an empty string for null, zero or
     * negative input.
     */
    public static String formatRemindTime(Long remindTime) {
        String remindDate = "";
        if (remindTime != null && remindTime > 0) {
            Calendar calendar = Calendar.getInstance();
            // Monday must be the first day of the week, so that the later set(DAY_OF_WEEK, MONDAY)
            // calls resolve to the Monday of the week that contains today. With that setting, a
            // Sunday counts as the last day of its week, not the first.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Local midnight of today. Every later comparison is between two midnights, so the
            // time of day in remindTime never affects the label.
            long now = calendar.getTimeInMillis();
            Long currentRemindDate;

            //是否是当日
            calendar.setTimeInMillis(remindTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The reminder's own local midnight. For example, a reminder at 15:30 today and a
            // current time of 08:00 both reduce to the same value, so they compare equal below.
            currentRemindDate = calendar.getTimeInMillis();

            // Comparing the Long with a long unboxes it, so this is a numeric comparison, not an
            // identity check.
            if (currentRemindDate == now) {
                remindDate = "今天";
            } else {
                //昨日
                calendar.setTimeInMillis(now);
                // add on DAY_OF_MONTH rolls across month and year boundaries. On the first of a
                // month, this gives the last day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (currentRemindDate == calendar.getTimeInMillis()) {
                    remindDate = "昨天";
                } else {

                    //前天
                    calendar.setTimeInMillis(now);
                    calendar.add(Calendar.DAY_OF_MONTH, -2);
                    if (currentRemindDate == calendar.getTimeInMillis()) {
                        remindDate = "前天";
                    } else {

                        //明天
                        calendar.setTimeInMillis(now);
                        // The five named days are tested before the week windows, so they take
                        // precedence. If today is a Wednesday, a Friday reminder gets the
                        // day-after-tomorrow word, not a this-week weekday.
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        if (currentRemindDate == calendar.getTimeInMillis()) {
                            remindDate = "明天";
                        } else {

                            //后天
                            calendar.setTimeInMillis(now);
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                            if (currentRemindDate == calendar.getTimeInMillis()) {
                                remindDate = "后天";
                            } else {

                                //本周
                                calendar.setTimeInMillis(now);
                                // Moves back to Monday of the current week. If today is a Sunday,
                                // this lands six days earlier because of the Monday week start set
                                // above.
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                long mondayBegin = calendar.getTimeInMillis();
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                                long nextMondayBegin = calendar.getTimeInMillis();
                                // Half-open window from this Monday's midnight up to, but not
                                // including, next Monday's midnight. It therefore covers the seven
                                // days Monday through Sunday.
                                if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                    calendar.setTimeInMillis(currentRemindDate);
                                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
                                    // subtracting one gives indexes 0 to 6. For example, a
                                    // Saturday reads index 6, which means the array must hold
                                    // seven entries in Sunday-first order.
                                    remindDate = OARemindConstants.WEEKS[day - 1];
                                } else {

                                    //下周
                                    calendar.setTimeInMillis(now);
                                    // Next week's window starts seven days after this Monday and
                                    // ends fourteen days after it. It is reached only when the day
                                    // is not in the current week.
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                                    mondayBegin = calendar.getTimeInMillis();
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                                    nextMondayBegin = calendar.getTimeInMillis();
                                    if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                        calendar.setTimeInMillis(currentRemindDate);
                                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                                        remindDate = OARemindConstants.WEEKS_NEXT[day - 1];
                                    } else {

                                        //上周
                                        calendar.setTimeInMillis(now);
                                        // Last week's window ends at this Monday's midnight and
                                        // starts seven days earlier. So it holds the previous
                                        // Monday through the Sunday just before this week.
                                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                        nextMondayBegin = calendar.getTimeInMillis();
                                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                                        mondayBegin = calendar.getTimeInMillis();
                                        if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                            calendar.setTimeInMillis(currentRemindDate);
                                            int day = calendar.get(Calendar.DAY_OF_WEEK);
                                            remindDate = OARemindConstants.WEEKS_PRE[day - 1];
                                        } else {
                                            //返回 时间或者日期
                                            calendar.setTimeInMillis(now);
                                            // Since the calendar already sits at today's midnight,
                                            // setting day-of-year to 1 gives midnight on 1 January
                                            // of the current year. Adding one year then gives the
                                            // exclusive end of the year.
                                            calendar.set(Calendar.DAY_OF_YEAR, 1);
                                            long yearBegin = calendar.getTimeInMillis();
                                            calendar.add(Calendar.YEAR, 1);
                                            long yearEnd = calendar.getTimeInMillis();

                                            // In the same year, only month and day are shown,
                                            // because the year is implied.
                                            if (yearBegin <= currentRemindDate && currentRemindDate < yearEnd) {
                                                //同年
                                                calendar.setTimeInMillis(currentRemindDate);
                                                remindDate = MD.format(calendar.getTime());
                                            } else if (yearBegin > currentRemindDate) {
                                                //之前
                                                calendar.setTimeInMillis(currentRemindDate);
                                                // A day in an earlier year carries the year, so that
                                                // it is not mistaken for a date in the current year.
                                                remindDate = YYYYMD.format(calendar.getTime());
                                            } else if (yearEnd <= currentRemindDate) {
                                                //之后
                                                calendar.setTimeInMillis(currentRemindDate);
                                                remindDate = YYYYMD.format(calendar.getTime());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Stays empty only when the input was null or not positive; every valid input falls into
        // exactly one of the branches above.
        return remindDate;
    }

    /**
     * Same day classification as formatRemindTime, but the result puts the month-day first, then a
     * space, then the label. For example, tomorrow gives "MM-dd" followed by " 明天". Dates beyond
     * the three weeks get a bare date with no label. Returns an empty string for null, zero or
     * negative input.
     */
    public static String formatDateString(Long timeInMillis) {
        String date = "";
        if (timeInMillis != null && timeInMillis > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long now = calendar.getTimeInMillis();
            Long currentRemindDate;

            //是否是当日
            calendar.setTimeInMillis(timeInMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            currentRemindDate = calendar.getTimeInMillis();

            // Today's result is the month-day plus the today word, unlike formatRemindTime, which
            // returns the word alone.
            if (currentRemindDate == now) {
                //返回 时间+" 今天"
                calendar.setTimeInMillis(currentRemindDate);
                String md = MD.format(calendar.getTime());
                date = md + " 今天";
            } else {
                //昨日
                calendar.setTimeInMillis(now);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (currentRemindDate == calendar.getTimeInMillis()) {
                    calendar.setTimeInMillis(currentRemindDate);
                    // Here the Long is passed directly. DateFormat.format accepts a Number as
                    // epoch milliseconds, so the output matches the other branches, which pass a
                    // Date.
                    String md = MD.format(currentRemindDate);
                    date = md + " 昨天";
                } else {
                    //前天
                    calendar.setTimeInMillis(now);
                    calendar.add(Calendar.DAY_OF_MONTH, -2);
                    if (currentRemindDate == calendar.getTimeInMillis()) {
                        calendar.setTimeInMillis(currentRemindDate);
                        String md = MD.format(calendar.getTime());
                        date = md + " 前天";
                    } else {
                        //明天
                        calendar.setTimeInMillis(now);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        if (currentRemindDate == calendar.getTimeInMillis()) {
                            calendar.setTimeInMillis(currentRemindDate);
                            String md = MD.format(calendar.getTime());
                            date = md + " 明天";
                        } else {
                            //后天
                            calendar.setTimeInMillis(now);
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                            if (currentRemindDate == calendar.getTimeInMillis()) {
                                calendar.setTimeInMillis(currentRemindDate);
                                String md = MD.format(calendar.getTime());
                                date = md + " 后天";
                            } else {
                                //本周
                                calendar.setTimeInMillis(now);
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                long mondayBegin = calendar.getTimeInMillis();
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                                long nextMondayBegin = calendar.getTimeInMillis();
                                // This week's window, tested after the five named days, exactly as
                                // in formatRemindTime.
                                if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                    calendar.setTimeInMillis(currentRemindDate);
                                    String md = MD.format(calendar.getTime());
                                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                                    // The weekday words are inline here rather than taken from
                                    // OARemindConstants. They follow the same Sunday-first order
                                    // that the DAY_OF_WEEK minus one index needs.
                                    String[] weeks = {"本周日", "本周一", "本周二", "本周三", "本周四", "本周五", "本周六"};
                                    date = md + " " + weeks[day - 1];
                                } else {
                                    //下周
                                    calendar.setTimeInMillis(now);
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                                    mondayBegin = calendar.getTimeInMillis();
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                                    nextMondayBegin = calendar.getTimeInMillis();
                                    if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                        calendar.setTimeInMillis(currentRemindDate);
                                        String md = MD.format(calendar.getTime());
                                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                                        // Next week's words, in the same Sunday-first order, with
                                        // the same month-day prefix.
                                        String[] weeks = {"下周日", "下周一", "下周二", "下周三", "下周四", "下周五", "下周六"};
                                        date = md + " " + weeks[day - 1];
                                    } else {
                                        //上周
                                        calendar.setTimeInMillis(now);
                                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                        nextMondayBegin = calendar.getTimeInMillis();
                                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                                        mondayBegin = calendar.getTimeInMillis();
                                        if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                            calendar.setTimeInMillis(currentRemindDate);
                                            String md = MD.format(calendar.getTime());
                                            int day = calendar.get(Calendar.DAY_OF_WEEK);
                                            // Last week's words, in the same Sunday-first order.
                                            String[] weeks = {"上周日", "上周一", "上周二", "上周三", "上周四", "上周五", "上周六"};
                                            date = md + " " + weeks[day - 1];
                                        } else {
                                            //返回 时间或者日期
                                            calendar.setTimeInMillis(now);
                                            // Year bounds derived from today's midnight. Outside
                                            // the three week windows, no label is attached.
                                            calendar.set(Calendar.DAY_OF_YEAR, 1);
                                            long yearBegin = calendar.getTimeInMillis();
                                            calendar.add(Calendar.YEAR, 1);
                                            long yearEnd = calendar.getTimeInMillis();

                                            if (yearBegin <= currentRemindDate && currentRemindDate < yearEnd) {
                                                //同年
                                                calendar.setTimeInMillis(currentRemindDate);
                                                // Same-year fallback: month-day only.
                                                date = MD.format(calendar.getTime());
                                            } else if (yearBegin > currentRemindDate) {
                                                //之前
                                                calendar.setTimeInMillis(currentRemindDate);
                                                date = YYYYMD.format(calendar.getTime());
                                            } else if (yearEnd <= currentRemindDate) {
                                                //之后
                                                calendar.setTimeInMillis(currentRemindDate);
                                                date = YYYYMD.format(calendar.getTime());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Empty only for null or non-positive input.
        return date;
    }

    /**
     * Same classification again, but the label comes first and the month-day follows after a
     * space. For example, yesterday gives the yesterday word, a space, then "MM-dd". The year
     * fallback still returns a bare date without a label, and null, zero or negative input returns
     * an empty string.
     */
    public static String formatShareDate(Long timeInMillis) {
        String date = "";
        if (timeInMillis != null && timeInMillis > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long now = calendar.getTimeInMillis();
            Long currentRemindDate;

            //是否是当日
            calendar.setTimeInMillis(timeInMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            currentRemindDate = calendar.getTimeInMillis();

            // Today's output puts the today word before the month-day.
            if (currentRemindDate == now) {
                //返回 "今天 "+时间
                calendar.setTimeInMillis(currentRemindDate);
                String md = MD.format(calendar.getTime());
                date = "今天 " + md;
            } else {
                //昨日
                calendar.setTimeInMillis(now);
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                if (currentRemindDate == calendar.getTimeInMillis()) {
                    calendar.setTimeInMillis(currentRemindDate);
                    // Formats the Long directly, as in formatDateString; DateFormat treats the
                    // Number as epoch milliseconds.
                    String md = MD.format(currentRemindDate);
                    date = "昨天 " + md;
                } else {
                    //前天
                    calendar.setTimeInMillis(now);
                    calendar.add(Calendar.DAY_OF_MONTH, -2);
                    if (currentRemindDate == calendar.getTimeInMillis()) {
                        calendar.setTimeInMillis(currentRemindDate);
                        String md = MD.format(calendar.getTime());
                        date = "前天 " + md;
                    } else {
                        //明天
                        calendar.setTimeInMillis(now);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        if (currentRemindDate == calendar.getTimeInMillis()) {
                            calendar.setTimeInMillis(currentRemindDate);
                            String md = MD.format(calendar.getTime());
                            date = "明天 " + md;
                        } else {
                            //后天
                            calendar.setTimeInMillis(now);
                            calendar.add(Calendar.DAY_OF_MONTH, 2);
                            if (currentRemindDate == calendar.getTimeInMillis()) {
                                calendar.setTimeInMillis(currentRemindDate);
                                String md = MD.format(calendar.getTime());
                                date = "后天 " + md;
                            } else {
                                //本周
                                calendar.setTimeInMillis(now);
                                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                long mondayBegin = calendar.getTimeInMillis();
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                                long nextMondayBegin = calendar.getTimeInMillis();
                                if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                    calendar.setTimeInMillis(currentRemindDate);
                                    String md = MD.format(calendar.getTime());
                                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                                    String[] weeks = {"本周日", "本周一", "本周二", "本周三", "本周四", "本周五", "本周六"};
                                    // Weekday word first, then the month-day. The index rule is
                                    // the same as in the other two methods.
                                    date = weeks[day - 1] +" " + md;
                                } else {
                                    //下周
                                    calendar.setTimeInMillis(now);
                                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                                    mondayBegin = calendar.getTimeInMillis();
                                    calendar.add(Calendar.DAY_OF_MONTH, 7);
                                    nextMondayBegin = calendar.getTimeInMillis();
                                    if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                        calendar.setTimeInMillis(currentRemindDate);
                                        String md = MD.format(calendar.getTime());
                                        int day = calendar.get(Calendar.DAY_OF_WEEK);
                                        String[] weeks = {"下周日", "下周一", "下周二", "下周三", "下周四", "下周五", "下周六"};
                                        // Next-week word first, then the month-day.
                                        date = weeks[day - 1] + " " + md;
                                    } else {
                                        //上周
                                        calendar.setTimeInMillis(now);
                                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                        nextMondayBegin = calendar.getTimeInMillis();
                                        calendar.add(Calendar.DAY_OF_MONTH, -7);
                                        mondayBegin = calendar.getTimeInMillis();
                                        if (mondayBegin <= currentRemindDate && currentRemindDate < nextMondayBegin) {
                                            calendar.setTimeInMillis(currentRemindDate);
                                            String md = MD.format(calendar.getTime());
                                            int day = calendar.get(Calendar.DAY_OF_WEEK);
                                            String[] weeks = {"上周日", "上周一", "上周二", "上周三", "上周四", "上周五", "上周六"};
                                            // Last-week word first, then the month-day.
                                            date = weeks[day - 1] + " " + md;
                                        } else {
                                            //返回 时间或者日期
                                            calendar.setTimeInMillis(now);
                                            calendar.set(Calendar.DAY_OF_YEAR, 1);
                                            long yearBegin = calendar.getTimeInMillis();
                                            calendar.add(Calendar.YEAR, 1);
                                            long yearEnd = calendar.getTimeInMillis();

                                            // No label outside the week windows: month-day in the
                                            // current year, and year-month-day otherwise.
                                            if (yearBegin <= currentRemindDate && currentRemindDate < yearEnd) {
                                                //同年
                                                calendar.setTimeInMillis(currentRemindDate);
                                                date = MD.format(calendar.getTime());
                                            } else if (yearBegin > currentRemindDate) {
                                                //之前
                                                calendar.setTimeInMillis(currentRemindDate);
                                                date = YYYYMD.format(calendar.getTime());
                                            } else if (yearEnd <= currentRemindDate) {
                                                //之后
                                                calendar.setTimeInMillis(currentRemindDate);
                                                date = YYYYMD.format(calendar.getTime());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Empty only for null or non-positive input.
        return date;
    }

    /**
     * Returns the local midnight of the given instant's day, the same reduction the formatters
     * apply before comparing days.
     */
    public static long getDateMillis(Long timeInMillis) {
        // Null maps to 0. Unlike the formatters, zero and negative values are not rejected here;
        // they are reduced to their own local midnight like any other value.
        if (timeInMillis == null) {
            return 0L;
        }
        // Here the first day of the week is not changed, because only time-of-day fields are
        // cleared and the week plays no part.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // For example, an instant at 23:59:59.999 and one at 00:00 on the same local day both
        // return that day's midnight.
        return calendar.getTimeInMillis();
    }
}
