/*
 * Turns millisecond timestamps and Date objects into display strings and back, and computes
 * countdowns and year checks. The simple conversions build a new SimpleDateFormat on every call,
 * using the device's default locale and time zone. formatTime, formatTimeForComment,
 * formatTime2String and formatMsgTime are static synchronized and share one Calendar, so they run
 * one at a time on the class lock. Each picks a label by distance from now, then by whether the
 * timestamp falls in today or yesterday counted from local midnight, and otherwise falls back to a
 * date pattern. Their labels come from string resources of the passed Context.
 */
package com.taltevo.android.tools;

import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Time-of-day strings in HH:mm:ss form for the first and last whole second of a day.
     */
    public static final String START_OF_A_DAY = "00:00:00";
    public static final String END_OF_A_DAY = "23:59:59";

    /**
     * Same value as ONE_MINUTE (60,000 ms); it bounds the "just now" label, while ONE_MINUTE
     * divides elapsed time into minutes.
     */
    public static final long JUST_MINUTE = 1000 * 60;
    public static final long ONE_MINUTE = 1000 * 60;
    public static final long ONE_HOUR = 1000 * 3600;
    /**
     * 86,400,000 ms; the int product fits below 2,147,483,647 before it is widened to long.
     */
    public static final long ONE_DAY = 1000 * 3600 * 24;

    /**
     * 默认时区的日历
     */
    private static final Calendar TMP_CALENDAR = Calendar
            .getInstance();

    public static Date currentGMTTime() {
        // A Date holds an absolute instant, so this is just the current moment; the zone matters
        // only when it is formatted.
        return new Date();
    }

    /**
     * Per-thread formatters for the fallback patterns of formatTime and formatMsgTime.
     */
    private static ThreadLocal<SimpleDateFormat> TMP_YEAR_DATE_FORMAT = new ThreadLocal<>();
    private static ThreadLocal<SimpleDateFormat> TMP_MONTH_DATE_FORMAT = new ThreadLocal<>();

    static {
        // The static initializer runs on the one thread that loads the class, so only that thread
        // starts with these formatters; any other thread sees null and the lazy checks below
        // create its own.
        TMP_MONTH_DATE_FORMAT.set(new SimpleDateFormat("MM-dd HH:mm"));
        TMP_YEAR_DATE_FORMAT.set(new SimpleDateFormat("yy-MM-dd HH:mm"));
    }

    /**
     * 从String转换成Date
     *
     * @param strDate, yyyy-MM-dd
     * @return Date对象
     */
    public static Date changeStringToDate(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateReturn = null;
        try {
            // Text that doesn't start with a yyyy-MM-dd date logs a stack trace and yields null.
            dateReturn = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateReturn;
    }

    /**
     * 从String转换成Date
     *
     * @param strDate, yyyy-MM-dd HH:mm:ss
     * @return Date对象
     */
    public static Date changeString2DateDetail(String strDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateReturn = null;
        // A null string returns null without parsing, and a malformed one logs and returns null.
        if (strDate != null) {
            try {
                dateReturn = sdf.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateReturn;
    }

    /**
     * 从Date转换成String
     *
     * @param date,    Date对象
     * @return strDate, yyyy-MM-dd
     */
    public static String changeDate2String1(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A null date falls back to the current day, so the result is never null.
        if (date != null) {
            return sdf.format(date);
        } else {
            return sdf.format(getCurrentDate());
        }

    }

    /**
     * 从Date转换成String
     *
     * @param date. Date对象
     * @return strDate, yyyy-MM-dd HH:mm:ss
     */
    public static String changeDate2StringDetail(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (date != null) {
            return sdf.format(date);
        } else {
            return sdf.format(getCurrentDate());
        }

    }

    /**
     * 从Date转换成String
     *
     * @param date,    Date对象
     * @return strDate, yy-MM-dd HH:mm
     */

    public static String changeDate2String2(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
        // The date must be non-null; unlike its neighbours this method has no fallback to now.
        return sdf.format(date);
    }

    /**
     * 从Date转换成String
     *
     * @param date,    Date对象
     * @return strDate, yyyy-MM-dd HH:mm
     */

    public static String changeDate2String3(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Same fallback to the current moment as changeDate2String1.
        if (date == null) {
            date = getCurrentDate();
        }
        return sdf.format(date);
    }

    public static String changeDate2StringCN(Date date) {
        // Month and day with Chinese unit characters, no year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        return sdf.format(date);
    }

    /**
     * 获取时和分.
     */
    public static String changeDate2StringHourMinutes(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * 获取时和分.
     */
    public static String changeDate2StringHourMinutesCN(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH时mm分");
        return sdf.format(date);
    }

    /**
     * **************************String类型的转换********************************
     */

    /**
     * 返回当前时间
     */
    public static String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        // Same output as changeDate2StringDetail called with the current moment.
        return changeDate2StringDetail(date);
    }

    /**
     * 返回时间
     */
    public static String getTime(long time) {
        Date date = new Date(time);
        return changeDate2StringDetail(date);
    }

    /**
     * 返回时间(without year and second)
     */
    public static String getTimeWithOutYearAndMillis(long time) {
        // Month, day, hour and minute only; the year and seconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

        return sdf.format(new Date(time));
    }

    /**
     * 返回时分
     */
    public static String getHourAndMinTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        return sdf.format(new Date(time));
    }

    /**
     * 从long类型转换为date类型
     *
     * @param time 毫秒时间戳
     * @return Date
     */
    public static Date changLong2Date(long time) {
        return new Date(time);
    }

    /**
     * 获取当前时间
     */
    public static Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }


    /********************************************************************************/

    /**
     * 格式化时间.
     *
     * @param date    Date
     */
    public static String formatTime(Date date, Context context) {
        // The date must be non-null; it is reduced to milliseconds and passed to the long
        // overload.
        long ms = date.getTime();
        return formatTime(ms, context);
    }

    /**
     * Same ladder as formatTime, but with a space between the today or yesterday label and the
     * time, and a four-digit year for timestamps from other years.
     */
    public static synchronized String formatTimeForComment(long ms, Context context) {
        String s;
        long msCurMillis = System.currentTimeMillis();
        // Positive when ms lies in the past; a future timestamp gives a negative value and skips
        // both relative labels.
        long msDuration = msCurMillis - ms;

        // Example: now 14:30:00 and ms at 14:29:30 gives 30,000 ms, so the "just" label is used.
        if (msDuration > 0 && msDuration <= JUST_MINUTE) {
            s = context.getResources().getString(R.string.date_utils_just);
        } else if (msDuration > 0 && msDuration <= ONE_HOUR) {
            // Whole minutes, truncated: 45 min 50 s ago gives "45" followed by the minute label;
            // the number ranges from 1 to 60.
            s = ((msCurMillis - ms) / ONE_MINUTE) + context.getResources().getString(R.string.date_utils_one_minute);
        } else {
            // Moves the shared calendar to today's local midnight, so the next difference measures
            // ms from the start of today.
            TMP_CALENDAR.setTimeInMillis(msCurMillis);
            TMP_CALENDAR.set(Calendar.HOUR_OF_DAY, 0); // anything 0 - 23
            TMP_CALENDAR.set(Calendar.MINUTE, 0);
            TMP_CALENDAR.set(Calendar.SECOND, 0);
            msDuration = (ms - TMP_CALENDAR.getTimeInMillis());
            // From midnight up to just under one day later counts as today. Example: now 14:30 and
            // ms at 09:05 the same day is more than an hour back, so the output is the today label
            // plus "9:05"; the hour is not padded but the minute is.
            if (msDuration >= 0 && msDuration < ONE_DAY) {
                TMP_CALENDAR.setTimeInMillis(ms);
                String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                        TMP_CALENDAR.get(Calendar.MINUTE);
                s = context.getResources().getString(R.string.date_utils_today) + " " +
                        TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            } else if (msDuration >= -ONE_DAY && msDuration < 0) {
                // Up to one day before midnight counts as yesterday, so 22:10 the previous evening
                // gives the yesterday label, a space, and "22:10".
                TMP_CALENDAR.setTimeInMillis(ms);
                String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                        TMP_CALENDAR.get(Calendar.MINUTE);
                s = context.getResources().getString(R.string.date_utils_yesterday) + " " +
                        TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            } else {
                Date nDate = new Date(ms);
                // The calendar still holds today's midnight here, because only the today and
                // yesterday branches move it, so YEAR is the current year; Date.getYear counts
                // from 1900, hence the subtraction.
                if (nDate.getYear() == (TMP_CALENDAR.get(Calendar.YEAR) - 1900)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                    s = sdf.format(nDate);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    s = sdf.format(nDate);
                }
            }
        }

        return s;
    }

    /**
     * List-style relative time: no space after the today or yesterday label, and a two-digit year
     * for timestamps from other years.
     */
    public static synchronized String formatTime(long ms, Context context) {
        String s;
        long msCurMillis = System.currentTimeMillis();
        long msDuration = msCurMillis - ms;

        if (msDuration > 0 && msDuration <= JUST_MINUTE) {
            s = context.getResources().getString(R.string.date_utils_just);
        } else if (msDuration > 0 && msDuration <= ONE_HOUR) {
            s = ((msCurMillis - ms) / ONE_MINUTE) + context.getResources().getString(R.string.date_utils_one_minute);
        } else {
            TMP_CALENDAR.setTimeInMillis(msCurMillis);
            TMP_CALENDAR.set(Calendar.HOUR_OF_DAY, 0); // anything 0 - 23
            TMP_CALENDAR.set(Calendar.MINUTE, 0);
            TMP_CALENDAR.set(Calendar.SECOND, 0);
            msDuration = (ms - TMP_CALENDAR.getTimeInMillis());
            if (msDuration >= 0 && msDuration < ONE_DAY) {
                TMP_CALENDAR.setTimeInMillis(ms);
                String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                        TMP_CALENDAR.get(Calendar.MINUTE);
                s = context.getResources().getString(R.string.date_utils_today) +
                        TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            } else if (msDuration >= -ONE_DAY && msDuration < 0) {
                TMP_CALENDAR.setTimeInMillis(ms);
                String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                        TMP_CALENDAR.get(Calendar.MINUTE);
                s = context.getResources().getString(R.string.date_utils_yesterday) +
                        TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            } else {
                Date nDate = new Date(ms);
                if (nDate.getYear() == (TMP_CALENDAR.get(Calendar.YEAR) - 1900)) {
                    // Reuses this thread's formatter and creates one when the static initializer
                    // ran on a different thread.
                    SimpleDateFormat sdf = TMP_MONTH_DATE_FORMAT.get();
                    if (sdf == null) {
                        sdf = new SimpleDateFormat("MM-dd HH:mm");
                        TMP_MONTH_DATE_FORMAT.set(sdf);
                    }
                    s = sdf.format(nDate);
                } else {
                    SimpleDateFormat sdf = TMP_YEAR_DATE_FORMAT.get();
                    if (sdf == null) {
                        sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
                        TMP_YEAR_DATE_FORMAT.set(sdf);
                    }
                    s = sdf.format(nDate);
                }
            }
        }

        return s;
    }

    /**
     * Same ladder as formatTime, but every older or later timestamp gets the full yyyy-MM-dd
     * HH:mm, whatever its year.
     */
    public static synchronized String formatTime2String(long ms, Context context) {
        String s;
        long msCurMillis = System.currentTimeMillis();
        long msDuration = msCurMillis - ms;

        if (msDuration > 0 && msDuration <= JUST_MINUTE) {
            s = context.getResources().getString(R.string.date_utils_just);
        } else if (msDuration > 0 && msDuration <= ONE_HOUR) {
            s = ((msCurMillis - ms) / ONE_MINUTE) + context.getResources().getString(R.string.date_utils_one_minute);
        } else {
            TMP_CALENDAR.setTimeInMillis(msCurMillis);
            TMP_CALENDAR.set(Calendar.HOUR_OF_DAY, 0); // anything 0 - 23
            TMP_CALENDAR.set(Calendar.MINUTE, 0);
            TMP_CALENDAR.set(Calendar.SECOND, 0);
            msDuration = (ms - TMP_CALENDAR.getTimeInMillis());
            if (msDuration >= 0 && msDuration < ONE_DAY) {
                TMP_CALENDAR.setTimeInMillis(ms);
                String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                        TMP_CALENDAR.get(Calendar.MINUTE);
                s = context.getResources().getString(R.string.date_utils_today) +
                        TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            } else if (msDuration >= -ONE_DAY && msDuration < 0) {
                TMP_CALENDAR.setTimeInMillis(ms);
                String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                        TMP_CALENDAR.get(Calendar.MINUTE);
                s = context.getResources().getString(R.string.date_utils_yesterday) +
                        TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
            } else {
                Date nDate = new Date(ms);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                s = sdf.format(nDate);
            }
        }

        return s;
    }

    public static synchronized String formatMsgTime(long ms, Context context) {
        // There are no "just" or minute labels here, so a message one minute old already shows the
        // today label plus its hour and minute.
        TMP_CALENDAR.setTimeInMillis(System.currentTimeMillis());
        TMP_CALENDAR.set(Calendar.HOUR_OF_DAY, 0); // anything 0 - 23
        TMP_CALENDAR.set(Calendar.MINUTE, 0);
        TMP_CALENDAR.set(Calendar.SECOND, 0);
        long msDuration = (ms - TMP_CALENDAR.getTimeInMillis());
        String s;
        if (msDuration >= 0 && msDuration < ONE_DAY) {
            TMP_CALENDAR.setTimeInMillis(ms);
            String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                    TMP_CALENDAR.get(Calendar.MINUTE);
            s = context.getResources().getString(R.string.date_utils_today) +
                    TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
        } else if (msDuration >= -ONE_DAY && msDuration < 0) {
            TMP_CALENDAR.setTimeInMillis(ms);
            String minute = (TMP_CALENDAR.get(Calendar.MINUTE)) < 10 ? "0" + TMP_CALENDAR.get(Calendar.MINUTE) : "" +
                    TMP_CALENDAR.get(Calendar.MINUTE);
            s = context.getResources().getString(R.string.date_utils_yesterday) + TMP_CALENDAR.get(Calendar.HOUR_OF_DAY) + ":" + minute;
        } else {
            Date nDate = new Date(ms);
            // As in formatTime, the calendar still holds today's midnight, so this compares
            // against the current year.
            if (nDate.getYear() == (TMP_CALENDAR.get(Calendar.YEAR) - 1900)) {
                SimpleDateFormat sdf = TMP_MONTH_DATE_FORMAT.get();
                if (sdf == null) {
                    sdf = new SimpleDateFormat("MM-dd HH:mm");
                    TMP_MONTH_DATE_FORMAT.set(sdf);
                }
                s = sdf.format(nDate);
            } else {
                SimpleDateFormat sdf = TMP_YEAR_DATE_FORMAT.get();
                if (sdf == null) {
                    sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
                    TMP_YEAR_DATE_FORMAT.set(sdf);
                }
                s = sdf.format(nDate);
            }
        }

        return s;
    }

    /**
     * 获取某一天在一周是星期几
     *
     * @param date Date
     */
    public static String getWeekOfDate(Date date) {
        // The labels are built from application-context resources on every call, so they follow
        // the current locale.
        String[] weekDaysCode = {
                TaltevoApp.getContext().getResources().getString(R.string.Sunday),
                TaltevoApp.getContext().getResources().getString(R.string.Monday),
                TaltevoApp.getContext().getResources().getString(R.string.Tuesday),
                TaltevoApp.getContext().getResources().getString(R.string.Wednesday),
                TaltevoApp.getContext().getResources().getString(R.string.Thursday),
                TaltevoApp.getContext().getResources().getString(R.string.Friday),
                TaltevoApp.getContext().getResources().getString(R.string.Saturday)};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes the array
        // in the same order; Wednesday is 4 and maps to index 3.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDaysCode[w];
    }

    /**
     * @param : msTimeGap : 目标时间，毫秒
     * @return : String : description, 例如2天，12:34
     */
    public static String getCountDownDiscription(long msTimeGap) {
        String strDiscription = "";
        long msCurrent = System.currentTimeMillis();
        // Only a future target gets a description; now or the past returns an empty string.
        if (msTimeGap > msCurrent) {
            long msTimeDiff = Math.abs(msCurrent - msTimeGap);
            if (msTimeDiff >= ONE_DAY) {
                // Whole days, truncated: 2 days 23 hours gives "2天".
                strDiscription = msTimeDiff / ONE_DAY + "天";
            } else {
                // Under a day the hours are 0 to 23 and are padded along with the minutes, and
                // seconds are dropped: 2 h 5 min 40 s gives "02:05".
                long nHour = msTimeDiff / ONE_HOUR;
                long nMin = msTimeDiff % ONE_HOUR / 60 / 1000;
                StringBuffer sb = new StringBuffer();
                if (nHour < 10) {
                    sb.append("0");
                }
                sb.append(nHour).append(":");
                if (nMin < 10) {
                    sb.append("0");
                }
                sb.append(nMin);
                strDiscription = sb.toString();
            }
        }
        return strDiscription;
    }

    /**
     * @param startTime   : 开始时间
     * @param currentTime : 当前时间
     * @return : 如果为0，已经倒计时结束，如果正数，未结束，时间表示差值
     */
    public static long getCountDown(long startTime, long currentTime) {
        // 开始时间比当前时间小，说明活动已经开始
        if (startTime <= currentTime) {
            return 0;
        } else {
            // Because the start is later, this equals startTime minus currentTime.
            return Math.abs(currentTime - startTime);
        }
    }

    public static boolean isSameYear(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            // Both years are formatted as four-digit strings in the default time zone and compared
            // as text; a null argument gives false.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.CHINA);
            String currentYear = sdf.format(date1);
            String createYear = sdf.format(date2);
            return currentYear.equals(createYear);
        } else {
            return false;
        }

    }


    public static boolean isThisYear(long time) {

        // Both calendars use the default zone, so the year boundary is the local one.
        Calendar calendar = Calendar.getInstance();
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTimeInMillis(time);

        int currentYear = calendar.get(Calendar.YEAR);
        int timeYear = timeCalendar.get(Calendar.YEAR);

        return timeYear == currentYear;
    }

    public static String getCountdownTime(long time){
        // Hours don't wrap at 24: 90,061,000 ms splits into 25, 1 and 1, giving "25:01:01".
        int hour=(int)(time/ONE_HOUR);
        int minute = (int)((time%ONE_HOUR)/ONE_MINUTE);
        int second = (int)((time%ONE_MINUTE)/1000);
        return formatNum(hour)+":"+formatNum(minute)+":"+formatNum(second);
    }

    public static String formatNum(int time){
        // Pads 0 to 9 with a leading zero; 10 and above are unchanged.
        return time<10?"0"+time:String.valueOf(time);
    }

    public static String getTimeZome(){
        // Short standard-time name of the default zone; for a name shaped like "GMT+08:00",
        // characters 3 to 6 give "+08", and a name shorter than six characters gives "".
        String mTimeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        return Utils.isNullString(mTimeZone) || mTimeZone.length() < 6 ? "" :mTimeZone.substring(3,6);
    }

}
