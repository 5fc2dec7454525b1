/*
 * One environment's upload settings: an access string, a strategy byte, and the interval in
 * seconds or the daily count that goes with that strategy.
 */
package com.taltevo.rest.statistics.event;

import com.google.gson.Gson;

public class StatLogUploadStrategyEnvironmentDTO {
    private String access;
    private Integer intervalSeconds;
    /**
     * strategy holds a raw byte; StatLogUploadStrategy.fromCode turns it into a constant, or into
     * null for an unknown code.
     */
    private Byte strategy;
    private Integer timesPerDay;

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public Integer getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(Integer intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public Byte getStrategy() {
        return strategy;
    }

    public void setStrategy(Byte strategy) {
        this.strategy = strategy;
    }

    public Integer getTimesPerDay() {
        return timesPerDay;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
