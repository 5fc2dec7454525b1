/*
 * Set-only request holder for a target id and a target type string; no validation happens, so
 * nulls pass through.
 */
package com.taltevo.rest.user;

public class GetUserNotificationSettingCommand {
    private Long targetId;
    private String targetType;

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }
}
