/*
 * Decorates one calendar day from the MonthDayStatusDTO that belongs to it. Until a status is set,
 * the decorator matches nothing and draws nothing. With a status, it draws a dot sized from the
 * width given to setWidth. It also exposes the status's rule type, time rule id and rule name. The
 * day can be replaced after construction through setCalendarDay.
 */
package com.taltevo.android.oa.punch.decorator;

import android.content.Context;
import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.MonthDayStatusDTO;
import com.taltevo.rest.techpark.punch.PunchRuleType;

/**
 * One day of the punch calendar: carries that day's month status (rule, shift) and marks it with a
 * dot, red when the day has an exception, green otherwise.
 */
public class PunchRecordDecorator implements DayViewDecorator {

    private CalendarDay mCalendarDay;
    private MonthDayStatusDTO mMonthDayStatusDTO;
    private GetPunchDayStatusResponse mGetPunchDayStatusResponse;
    private int mWidth;

    public PunchRecordDecorator(Context context, CalendarDay calendarDay) {
        mCalendarDay = calendarDay;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setCalendarDay(CalendarDay calendarDay) {
        mCalendarDay = calendarDay;
    }

    public void setMonthDayStatusDTO(MonthDayStatusDTO monthDayStatusDTO) {
        mMonthDayStatusDTO = monthDayStatusDTO;
    }

    public void setGetPunchDayStatusResponse(GetPunchDayStatusResponse getPunchDayStatusResponse) {
        mGetPunchDayStatusResponse = getPunchDayStatusResponse;
    }

    /**
     * Maps the numeric rule type code to the enum by a linear scan. It returns null when there is
     * no status, no code, or no matching constant.
     */
    public PunchRuleType getPunchRuleType() {
        if (mMonthDayStatusDTO == null || mMonthDayStatusDTO.getRuleType() == null) {
            return null;
        }
        for (PunchRuleType type : PunchRuleType.values()) {
            if (type.getCode() == mMonthDayStatusDTO.getRuleType()) {
                return type;
            }
        }
        return null;
    }

    public Long getTimeRuleId() {
        return mMonthDayStatusDTO == null ? null : mMonthDayStatusDTO.getTimeRuleId();
    }

    public String getPunchRuleName() {
        return mMonthDayStatusDTO == null ? null : mMonthDayStatusDTO.getTimeRuleName();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Uses full equals on the CalendarDay, so year, month and day must all match.
        // PunchDefualtRecordDecorator, by contrast, matches the day of month only.
        return mMonthDayStatusDTO != null && day.equals(mCalendarDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        if (mMonthDayStatusDTO == null) {
            return;
        }
        Byte exceptionStatus = mMonthDayStatusDTO.getExceptionStatus();
        // A null exception status counts as no exception, and any nonzero code counts as an
        // exception.
        boolean exception = exceptionStatus != null && exceptionStatus != 0;
        // The dot radius is a twentieth of the width. For example, a width of 100 gives a 5 px
        // dot, and a width that was never set gives a zero radius.
        view.addSpan(new DotSpan(mWidth / 20f, exception ? Color.RED : Color.GREEN));
    }
}
