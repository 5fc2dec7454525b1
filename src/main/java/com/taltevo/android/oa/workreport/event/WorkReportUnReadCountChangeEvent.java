package com.taltevo.android.oa.workreport.event;

/**
 * The number of unread received reports changed by the given amount; 0 asks for a recount.
 */
public class WorkReportUnReadCountChangeEvent {
    private final int change;

    public WorkReportUnReadCountChangeEvent(int change) {
        this.change = change;
    }

    public int getChange() {
        return change;
    }
}
