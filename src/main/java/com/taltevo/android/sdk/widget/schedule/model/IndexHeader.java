package com.taltevo.android.sdk.widget.schedule.model;

/**
 * A header in the left column of a ScheduleView, spanning rowCount rows from startRow.
 */
public class IndexHeader {

    private final int scheduleRowIndex;
    private final int rowCount;
    private final String header;

    public IndexHeader(int index, int startRow, int rowCount, String header) {
        this.scheduleRowIndex = startRow;
        this.rowCount = rowCount;
        this.header = header;
    }

    public int getScheduleRowIndex() {
        return scheduleRowIndex;
    }

    public int getRowCount() {
        return rowCount;
    }

    public String getHeader() {
        return header;
    }
}
