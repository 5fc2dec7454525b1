package com.taltevo.android.sdk.widget.schedule.model;

import android.graphics.RectF;

/**
 * Where a cell was drawn, for hit tests.
 */
public class ScheduleEventRect {

    public final String key;
    public final ScheduleEvent event;
    public final RectF rectF;

    public ScheduleEventRect(String key, ScheduleEvent event, RectF rectF) {
        this.key = key;
        this.event = event;
        this.rectF = rectF;
    }
}
