/*
 * Three favorite target kinds mapped to lowercase codes; only getCode is provided.
 */
package com.taltevo.rest.user;

public enum UserFavoriteTargetType {
    TOPIC("topic"),
    ACTIVITY("activity"),
    BIZ("biz");

    private String code;

    UserFavoriteTargetType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
