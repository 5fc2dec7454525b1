/*
 * Parameter holder that names a target by a type string and a Long id, with a getter and a setter
 * for each, unlike AddUserFavoriteCommand, where only the type can be read.
 */
package com.taltevo.rest.user;

public class CancelUserFavoriteCommand {
    private String targetType;
    private Long targetId;

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }
}
