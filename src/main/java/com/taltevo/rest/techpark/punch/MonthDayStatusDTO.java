/*
 * Describes one day in a monthly punch view: the date, the rule type, the time rule by id and
 * name, and an exception status. Each field has a getter and a setter.
 */
package com.taltevo.rest.techpark.punch;

public class MonthDayStatusDTO {
    private Long punchDate;
    /**
     * ruleType is a raw Byte. PunchRuleType gives its two constants the codes 0 and 1 but has no
     * fromCode, so a caller compares against getCode() itself.
     */
    private Byte ruleType;
    private Long timeRuleId;
    private String timeRuleName;
    private Byte exceptionStatus;

    public Long getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(Long punchDate) {
        this.punchDate = punchDate;
    }

    public Byte getRuleType() {
        return ruleType;
    }

    public void setRuleType(Byte ruleType) {
        this.ruleType = ruleType;
    }

    public Long getTimeRuleId() {
        return timeRuleId;
    }

    public void setTimeRuleId(Long timeRuleId) {
        this.timeRuleId = timeRuleId;
    }

    public String getTimeRuleName() {
        return timeRuleName;
    }

    public void setTimeRuleName(String timeRuleName) {
        this.timeRuleName = timeRuleName;
    }

    public Byte getExceptionStatus() {
        return exceptionStatus;
    }

    public void setExceptionStatus(Byte exceptionStatus) {
        this.exceptionStatus = exceptionStatus;
    }
}
