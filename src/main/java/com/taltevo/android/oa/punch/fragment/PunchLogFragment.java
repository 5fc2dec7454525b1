/*
 * Lists today's punch logs, one line each, with a count of this month's exception days under them.
 * Nothing is requested here. Both parts are filled only from the PunchDayStatusEvent and
 * PunchMonthStatusEvent that PunchFragment posts after its status loads. Registration spans
 * onCreateView to onDestroyView, so events posted outside the view's lifetime are not received.
 */
package com.taltevo.android.oa.punch.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.oa.punch.event.PunchDayStatusEvent;
import com.taltevo.android.oa.punch.event.PunchMonthStatusEvent;
import com.taltevo.android.oa.punch.utils.PunchUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.MonthDayStatusDTO;
import com.taltevo.rest.techpark.punch.PunchIntevalLogDTO;
import com.taltevo.rest.techpark.punch.PunchLogDTO;
import com.taltevo.rest.techpark.punch.PunchStatus;
import com.taltevo.rest.techpark.punch.PunchType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's punches, one line per rule time, and this month's days with an exception.
 */
public class PunchLogFragment extends BaseFragment {

    /**
     * A single formatter is shared across events. This is fine because both subscribers run on the
     * main thread.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private LinearLayout mLogs;
    private TextView mMonth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = StaticUtils.dpToPixel(16);
        layout.setPadding(padding, padding, padding, padding);
        mLogs = new LinearLayout(getContext());
        mLogs.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mLogs);
        mMonth = new TextView(getContext());
        layout.addView(mMonth);
        // Registering here and unregistering in onDestroyView keeps the registrations paired.
        // EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        return layout;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPunchDayStatusEvent(PunchDayStatusEvent event) {
        // The list is cleared first so a new event replaces the lines instead of appending to
        // them. A null status leaves the list empty.
        mLogs.removeAllViews();
        GetPunchDayStatusResponse status = event.getResponse();
        if (status == null || status.getIntervals() == null) {
            return;
        }
        for (PunchIntevalLogDTO interval : status.getIntervals()) {
            if (interval.getPunchLogs() == null) {
                continue;
            }
            for (PunchLogDTO log : interval.getPunchLogs()) {
                // The label reads off-duty only for OFF_DUTY; every other code, unknown ones
                // included, reads on-duty. A rule time of 64,800,000 ms adds 18:00, and 90,000,000
                // ms (25 h) adds the next-day prefix and 01:00.
                StringBuilder line = new StringBuilder(PunchType.fromCode(log.getPunchType()) == PunchType.OFF_DUTY ? "下班" : "上班");
                if (log.getRuleTime() != null) {
                    line.append(' ').append(PunchUtils.getPreHHMMByMillisecond(log.getRuleTime()));
                }
                if (log.getPunchTime() == null) {
                    line.append("  未打卡");
                } else {
                    line.append("  打卡时间 ").append(mTimeFormat.format(new Date(log.getPunchTime())));
                    // The status word is added only when the clock status code maps to a
                    // PunchStatus.
                    PunchStatus punchStatus = PunchStatus.fromCode(log.getClockStatus());
                    if (punchStatus != null) {
                        line.append(' ').append(statusText(punchStatus));
                    }
                }
                TextView view = new TextView(getContext());
                view.setText(line);
                mLogs.addView(view);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPunchMonthStatusEvent(PunchMonthStatusEvent event) {
        // Counts the days whose exception status is non-null and nonzero. A null response or a
        // null day list shows 0.
        int exceptionDays = 0;
        if (event.getResponse() != null && event.getResponse().getDayStatus() != null) {
            for (MonthDayStatusDTO day : event.getResponse().getDayStatus()) {
                if (day.getExceptionStatus() != null && day.getExceptionStatus() != 0) {
                    exceptionDays++;
                }
            }
        }
        mMonth.setText("本月异常 " + exceptionDays + " 天");
    }

    /**
     * NORMAL, BELATE and LEAVEEARLY each get their own word. Every other status gets the general
     * exception word.
     */
    private static String statusText(PunchStatus status) {
        switch (status) {
            case NORMAL:
                return "正常";
            case BELATE:
                return "迟到";
            case LEAVEEARLY:
                return "早退";
            default:
                return "异常";
        }
    }
}
