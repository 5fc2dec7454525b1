/*
 * Value of a leave-request field: the rest type id and name, start and end times as strings, and a
 * Double duration. Every field except restId has a getter and setter; restId can only be set.
 */
package com.taltevo.rest.general_approval;

public class PostApprovalFormAskForLeaveValue {
    private Long restId;
    private String restName;
    private String startTime;
    private String endTime;
    private Double duration;

    public void setRestId(Long restId) {
        this.restId = restId;
    }

    public String getRestName() {
        return restName;
    }

    public void setRestName(String restName) {
        this.restName = restName;
    }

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

    /**
     * The duration is stored as given and is not computed from startTime and endTime, so nothing
     * here keeps the three consistent.
     */
    public void setDuration(Double duration) {
        this.duration = duration;
    }
}
