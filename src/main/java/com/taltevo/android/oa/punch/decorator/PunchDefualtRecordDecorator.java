/*
 * A calendar decorator that gives every cell whose day of month matches the given day a
 * transparent background, whatever the month or year.
 */
package com.taltevo.android.oa.punch.decorator;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * The plain look of one day of month (in any month) of the punch calendar.
 */
public class PunchDefualtRecordDecorator implements DayViewDecorator {

    private final CalendarDay mCalendarDay;
    private int mWidth;

    public PunchDefualtRecordDecorator(Context context, CalendarDay calendarDay) {
        mCalendarDay = calendarDay;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only getDay is compared, so day 5 of the given date also matches day 5 of every other
        // month.
        return day.getDay() == mCalendarDay.getDay();
    }

    @Override
    public void decorate(DayViewFacade view) {
        // A ColorDrawable with colour 0 is fully transparent.
        view.setBackgroundDrawable(new ColorDrawable(0));
    }
}
