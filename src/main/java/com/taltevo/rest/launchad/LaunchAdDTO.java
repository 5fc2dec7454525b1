/*
 * Describes a launch advertisement. contentType and a content URI and URL say what it shows,
 * actionType and actionData say what tapping it does, and the remaining fields cover timing,
 * skipping and status. All fields are boxed, so unset ones read as null.
 */
package com.taltevo.rest.launchad;

public class LaunchAdDTO {
    private String actionData;
    private Byte actionType;
    /**
     * contentType is a Byte that LaunchAdType.fromCode accepts: 1 gives IMAGE, 2 gives VIDEO, and
     * null or any other byte gives null.
     */
    private Byte contentType;
    private String contentUri;
    private String contentUrl;
    /**
     * displayInterval, durationTime and timesPerDay are plain Integers with no unit fixed in this
     * class, and nothing here converts or range-checks them.
     */
    private Integer displayInterval;
    private Integer durationTime;
    private Byte skipFlag;
    private Byte status;
    private Integer timesPerDay;

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public Byte getActionType() {
        return actionType;
    }

    public void setActionType(Byte actionType) {
        this.actionType = actionType;
    }

    public Byte getContentType() {
        return contentType;
    }

    public void setContentType(Byte contentType) {
        this.contentType = contentType;
    }

    public String getContentUri() {
        return contentUri;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Integer getDisplayInterval() {
        return displayInterval;
    }

    public Integer getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(Integer durationTime) {
        this.durationTime = durationTime;
    }

    public Byte getSkipFlag() {
        return skipFlag;
    }

    public void setSkipFlag(Byte skipFlag) {
        this.skipFlag = skipFlag;
    }

    public Byte getStatus() {
        return status;
    }

    public Integer getTimesPerDay() {
        return timesPerDay;
    }
}
