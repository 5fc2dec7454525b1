package com.taltevo.android.sdk.widget.schedule;

import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import com.taltevo.android.sdk.widget.schedule.model.IndexHeader;
import com.taltevo.android.sdk.widget.schedule.model.ScheduleEvent;

/**
 * Supplies a {@link ScheduleView} with its data; it is asked again on every draw.
 */
public interface IScheduleLoader {

    SparseArray<IndexHeader> onIndexHeadLoader();

    SparseArray<String> onIndexLoader();

    SparseArray<String> onColumnLoader();

    /** Cells by key "row,column" (see {@link ScheduleUtils#generateKey}). */
    ArrayMap<String, ScheduleEvent> onOriginLoader();

    String onContextDisplayLoader();
}
