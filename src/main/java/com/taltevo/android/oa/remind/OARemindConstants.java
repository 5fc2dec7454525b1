package com.taltevo.android.oa.remind;

/**
 * Day names by Calendar.DAY_OF_WEEK - 1 (Sunday first): this week, next week, last week.
 */
public class OARemindConstants {
    public static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    public static final String[] WEEKS_NEXT = {"下周日", "下周一", "下周二", "下周三", "下周四", "下周五", "下周六"};
    public static final String[] WEEKS_PRE = {"上周日", "上周一", "上周二", "上周三", "上周四", "上周五", "上周六"};
}
