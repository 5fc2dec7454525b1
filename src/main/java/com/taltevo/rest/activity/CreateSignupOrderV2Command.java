/*
 * Same activity id as CreateSignupOrderCommand plus a client app name string, and both fields are
 * set-only.
 */
package com.taltevo.rest.activity;

public class CreateSignupOrderV2Command {
    private Long activityId;
    private String clientAppName;

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }
}
