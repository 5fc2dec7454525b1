package com.taltevo.android.sdk.widget.schedule.model;

/**
 * One cell of a ScheduleView: its state, text ("A_B" shows A and B struck through), the JSON of
 * the rule behind it and its key "row,column".
 */
public class ScheduleEvent {

    public enum Status {
        IDLE, ACTIVE, DISABLE, CONFLICT
    }

    public Long id;
    public Status status;
    public String display;
    public String jsonTag;
    public String key;

    public ScheduleEvent(Long id, Status status, String display, String jsonTag, String key) {
        this.id = id;
        this.status = status;
        this.display = display;
        this.jsonTag = jsonTag;
        this.key = key;
    }
}
