/*
 * One statistics event log entry, built through setters: event name, log id, device time, session
 * id, version and a string-to-string parameter map.
 */
package com.taltevo.rest.statistics.event;

import java.util.Map;

public class StatEventLogDTO {
    /**
     * deviceTime is a boxed Long, so it stays null if never set.
     */
    private Long deviceTime;
    private String eventName;
    private Long logId;
    /**
     * setParam stores the given map reference as is, so later changes to the caller's map also
     * show here.
     */
    private Map<String, String> param;
    private String sessionId;
    private String version;

    public void setDeviceTime(Long deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public void setParam(Map<String, String> param) {
        this.param = param;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
