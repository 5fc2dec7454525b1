/*
 * Device post reply that carries a session id and a list of StatLogUploadStrategyDTO entries, each
 * pairing a log type with its environment settings.
 */
package com.taltevo.rest.statistics.event;

import java.util.List;

public class StatPostDeviceResponse {
    private String sessionId;
    private List<StatLogUploadStrategyDTO> uploadStrategy;

    public String getSessionId() {
        return sessionId;
    }

    public List<StatLogUploadStrategyDTO> getUploadStrategy() {
        return uploadStrategy;
    }
}
