/*
 * Describes one activity: subject, description, times, place, charge settings, participant
 * counters and the current user's state toward it. Most fields are read-only. The enroll,
 * uncheck-in and unpay counters have setters, and so do the favorite flag, process status, user
 * activity status and user pay flag. These setters let a held copy be changed in place.
 */
package com.taltevo.rest.activity;

import java.math.BigDecimal;

public class ActivityDTO {
    private String achievement;
    private String achievementRichtextUrl;
    private String achievementType;
    /**
     * Boxed Boolean, so it may be null, and unboxing it in an if or with ! then throws
     * NullPointerException.
     */
    private Boolean activityAttachmentFlag;
    private Long activityId;
    private Byte allDayFlag;
    /**
     * Byte code; the only constant of ActivityChargeFlag, CHARGE, has code 1.
     */
    private Byte chargeFlag;
    /**
     * BigDecimal keeps prices exact: 0.1 plus 0.2 gives 0.3, where double arithmetic gives
     * 0.30000000000000004.
     */
    private BigDecimal chargePrice;
    /**
     * Check-in and confirm flags are Integer here but Byte in ActivityPostCommand, so values must
     * be converted between the two.
     */
    private Integer checkinFlag;
    private Integer checkinUserCount;
    private Integer confirmFlag;
    private String description;
    private Integer enrollUserCount;
    private Byte favoriteFlag;
    private Long forumId;
    private String guest;
    private Double latitude;
    private String location;
    private Double longitude;
    private Integer maxQuantity;
    private Integer payUserCount;
    private Long postId;
    private String posterUrl;
    private Byte processStatus;
    /**
     * Signup end, start and stop times are plain Strings, so no format or order is checked here,
     * unlike systemTime, which is a Long.
     */
    private String signupEndTime;
    private String startTime;
    private Byte status;
    private String stopTime;
    private String subject;
    private Long systemTime;
    private String tag;
    private Integer unCheckinUserCount;
    private Integer unPayUserCount;
    private Integer userActivityStatus;
    private Long userOrderCountdown;
    /**
     * Byte code readable through ActivityRosterPayFlag.fromCode: 0, 1 and 2 give UNPAY, PAY and
     * REFUND, and any other value, or null, gives null.
     */
    private Byte userPayFlag;

    public String getAchievement() {
        return achievement;
    }

    public String getAchievementRichtextUrl() {
        return achievementRichtextUrl;
    }

    public String getAchievementType() {
        return achievementType;
    }

    /**
     * Returns the wrapper unchanged, so an unset field reaches the caller as null.
     */
    public Boolean isActivityAttachmentFlag() {
        return activityAttachmentFlag;
    }

    public Long getActivityId() {
        return activityId;
    }

    public Byte getAllDayFlag() {
        return allDayFlag;
    }

    public Byte getChargeFlag() {
        return chargeFlag;
    }

    public BigDecimal getChargePrice() {
        return chargePrice;
    }

    public Integer getCheckinFlag() {
        return checkinFlag;
    }

    public Integer getCheckinUserCount() {
        return checkinUserCount;
    }

    public Integer getConfirmFlag() {
        return confirmFlag;
    }

    public String getDescription() {
        return description;
    }

    public Integer getEnrollUserCount() {
        return enrollUserCount;
    }

    /**
     * Only replaces this count; checkinUserCount, unCheckinUserCount and the pay counters are not
     * adjusted with it.
     */
    public void setEnrollUserCount(Integer enrollUserCount) {
        this.enrollUserCount = enrollUserCount;
    }

    public Byte getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(Byte favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public Long getForumId() {
        return forumId;
    }

    public String getGuest() {
        return guest;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public Integer getPayUserCount() {
        return payUserCount;
    }

    public Long getPostId() {
        return postId;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public Byte getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(Byte processStatus) {
        this.processStatus = processStatus;
    }

    public String getSignupEndTime() {
        return signupEndTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public Byte getStatus() {
        return status;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getSubject() {
        return subject;
    }

    public Long getSystemTime() {
        return systemTime;
    }

    public String getTag() {
        return tag;
    }

    public Integer getUnCheckinUserCount() {
        return unCheckinUserCount;
    }

    public void setUnCheckinUserCount(Integer unCheckinUserCount) {
        this.unCheckinUserCount = unCheckinUserCount;
    }

    public Integer getUnPayUserCount() {
        return unPayUserCount;
    }

    public void setUnPayUserCount(Integer unPayUserCount) {
        this.unPayUserCount = unPayUserCount;
    }

    public Integer getUserActivityStatus() {
        return userActivityStatus;
    }

    public void setUserActivityStatus(Integer userActivityStatus) {
        this.userActivityStatus = userActivityStatus;
    }

    public Long getUserOrderCountdown() {
        return userOrderCountdown;
    }

    public Byte getUserPayFlag() {
        return userPayFlag;
    }

    public void setUserPayFlag(Byte userPayFlag) {
        this.userPayFlag = userPayFlag;
    }
}
