/*
 * Describes one day's punch state: the date, the current interval number and punch type, the
 * expiry and normal times, punches per day, a status string, the clock status and the per-interval
 * logs. Every field has both a getter and a setter, so the object can be built field by field and
 * read back.
 */
package com.taltevo.rest.techpark.punch;

import java.util.List;

public class GetPunchDayStatusResponse {
    private Long punchDate;
    private Integer punchIntervalNo;
    /**
     * punchType is a raw Byte; PunchType.fromCode can turn it into the enum, and returns null for
     * null or for any code outside 0 to 3.
     */
    private Byte punchType;
    private Long expiryTime;
    private Long punchNormalTime;
    /**
     * As a signed Byte, punchTimesPerDay holds at most 127.
     */
    private Byte punchTimesPerDay;
    /**
     * statusList is a single String, not a List, and nothing here parses it.
     */
    private String statusList;
    private Byte clockStatus;
    /**
     * setIntervals stores the caller's list reference. Each PunchIntevalLogDTO in it carries its
     * own punchIntervalNo next to the punchIntervalNo field of this class.
     */
    private List<PunchIntevalLogDTO> intervals;

    public Long getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(Long punchDate) {
        this.punchDate = punchDate;
    }

    public Integer getPunchIntervalNo() {
        return punchIntervalNo;
    }

    public void setPunchIntervalNo(Integer punchIntervalNo) {
        this.punchIntervalNo = punchIntervalNo;
    }

    public Byte getPunchType() {
        return punchType;
    }

    public void setPunchType(Byte punchType) {
        this.punchType = punchType;
    }

    public Long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public Long getPunchNormalTime() {
        return punchNormalTime;
    }

    public void setPunchNormalTime(Long punchNormalTime) {
        this.punchNormalTime = punchNormalTime;
    }

    public Byte getPunchTimesPerDay() {
        return punchTimesPerDay;
    }

    public void setPunchTimesPerDay(Byte punchTimesPerDay) {
        this.punchTimesPerDay = punchTimesPerDay;
    }

    public String getStatusList() {
        return statusList;
    }

    public void setStatusList(String statusList) {
        this.statusList = statusList;
    }

    public Byte getClockStatus() {
        return clockStatus;
    }

    public void setClockStatus(Byte clockStatus) {
        this.clockStatus = clockStatus;
    }

    public List<PunchIntevalLogDTO> getIntervals() {
        return intervals;
    }

    public void setIntervals(List<PunchIntevalLogDTO> intervals) {
        this.intervals = intervals;
    }
}
