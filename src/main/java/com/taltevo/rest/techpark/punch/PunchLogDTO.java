/*
 * Describes one punch: the rule time and the actual punch time, clock and approval status, punch
 * type, interval number and a request token. All fields can only be read.
 */
package com.taltevo.rest.techpark.punch;

public class PunchLogDTO {
    private Long ruleTime;
    private Byte clockStatus;
    private Long punchTime;
    private String requestToken;
    private Byte approvalStatus;
    /**
     * PunchType.fromCode maps this Byte as follows: 0 to ON_DUTY, 1 to OFF_DUTY, 2 to FINISH and 3
     * to NOT_WORKDAY. Any other value gives null.
     */
    private Byte punchType;
    private Integer punchIntervalNo;

    public Long getRuleTime() {
        return ruleTime;
    }

    public Byte getClockStatus() {
        return clockStatus;
    }

    public Long getPunchTime() {
        return punchTime;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public Byte getApprovalStatus() {
        return approvalStatus;
    }

    public Byte getPunchType() {
        return punchType;
    }

    public Integer getPunchIntervalNo() {
        return punchIntervalNo;
    }
}
