package com.taltevo.android.oa.remind.event;

/**
 * The outcome of a sort sent by OARemindSortService (sort type as in the service).
 */
public class OARemindSortEvent {
    private final byte sortType;
    private final boolean success;

    public OARemindSortEvent(byte sortType, boolean success) {
        this.sortType = sortType;
        this.success = success;
    }

    public byte getSortType() {
        return sortType;
    }

    public boolean isSuccess() {
        return success;
    }
}
