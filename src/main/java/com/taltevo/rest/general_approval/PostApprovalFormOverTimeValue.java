/*
 * Value of an overtime field: start and end times as strings plus a Double duration, each with a
 * getter and setter. The three values are independent; nothing here derives the duration or
 * validates the time strings.
 */
package com.taltevo.rest.general_approval;

public class PostApprovalFormOverTimeValue {
    private String startTime;
    private String endTime;
    private Double duration;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }
}
