package com.taltevo.android.oa.punch.utils;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.oa.punch.fragment.PunchFragment;
import com.taltevo.rest.approval.ApprovalStatus;

import java.util.Locale;

/**
 * Punch helpers. A rule time is the time of day in milliseconds after midnight of the punch day;
 * 24 hours or more means the next day.
 */
public class PunchUtils {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Route attendance/punchClockTool: opens the punch clock. */
    public static void actionpunchClockTool(Context context, Bundle bundle) {
        PunchFragment.actionActivity(context, bundle);
    }

    /** "HH:mm" of a rule time, without the day. */
    public static String getHHMMByMillisecond(long millisecond) {
        long minutes = (millisecond % DAY) / 60000;
        return formatTime((int) (minutes / 60)) + ":" + formatTime((int) (minutes % 60));
    }

    /** "次日" for a rule time on the next day, else "". */
    public static String getTomorrow(long millisecond) {
        return millisecond >= DAY ? "次日" : "";
    }

    /** "HH:mm", with "次日" before it for a rule time on the next day. */
    public static String getPreHHMMByMillisecond(long millisecond) {
        return getTomorrow(millisecond) + getHHMMByMillisecond(millisecond);
    }

    /** Two digits: 3 gives "03". */
    public static String formatTime(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    public static String getApprovalStatus(Byte approvalStatus) {
        if (approvalStatus != null && approvalStatus == ApprovalStatus.AGREEMENT.getCode()) {
            return "已同意";
        }
        if (approvalStatus != null && approvalStatus == ApprovalStatus.REJECTION.getCode()) {
            return "已驳回";
        }
        return "待审批";
    }
}
