/*
 * Gathers the fields for creating an activity post: subject, description, content and content
 * type, tag, and category ids. It also holds a namespace id, times, a place with coordinates, a
 * poster URI and several Byte flags. Every field is set-only, and no value is checked or defaulted
 * here, so a field left unset stays null.
 */
package com.taltevo.rest.activity;

public class ActivityPostCommand {
    private Byte allDayFlag;
    private Long categoryId;
    private Byte checkinFlag;
    private Byte confirmFlag;
    private String content;
    private Long contentCategoryId;
    private String contentType;
    private String description;
    /**
     * Times are Strings in a format not fixed here, and signupEndTime, startTime and endTime are
     * not compared with each other.
     */
    private String endTime;
    /**
     * Byte code; ActivityVideoSupportType defines 0 and 1, while VideoSupportType defines 0, 1 and
     * 2.
     */
    private Byte isVideoSupport;
    /**
     * Latitude and longitude are boxed Doubles with no range check, so values outside -90..90 or
     * -180..180 pass through unchanged.
     */
    private Double latitude;
    private String location;
    private Double longitude;
    private Integer namespaceId;
    private Byte officialFlag;
    private String posterUri;
    private String signupEndTime;
    private String startTime;
    private String subject;
    private String tag;

    /**
     * The all-day, check-in and confirm flags travel as Byte, whereas ActivityDTO reports its
     * check-in and confirm flags as Integer.
     */
    public void setAllDayFlag(Byte allDayFlag) {
        this.allDayFlag = allDayFlag;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCheckinFlag(Byte checkinFlag) {
        this.checkinFlag = checkinFlag;
    }

    public void setConfirmFlag(Byte confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentCategoryId(Long contentCategoryId) {
        this.contentCategoryId = contentCategoryId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIsVideoSupport(Byte isVideoSupport) {
        this.isVideoSupport = isVideoSupport;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }

    public void setOfficialFlag(Byte officialFlag) {
        this.officialFlag = officialFlag;
    }

    public void setPosterUri(String posterUri) {
        this.posterUri = posterUri;
    }

    public void setSignupEndTime(String signupEndTime) {
        this.signupEndTime = signupEndTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
