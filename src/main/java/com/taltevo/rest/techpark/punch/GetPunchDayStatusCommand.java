/*
 * Asks for one day's punch status for an enterprise, with the day given as a Long queryTime; only
 * queryTime can be read back, and the enterprise id only has a setter.
 */
package com.taltevo.rest.techpark.punch;

public class GetPunchDayStatusCommand {
    private Long queryTime;
    private Long enterpriseId;

    public Long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public void setEnterpriseId(Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }
}
