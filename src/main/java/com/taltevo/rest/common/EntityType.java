/*
 * Enum of four entity kinds, each bound to a lowercase string code.
 */
package com.taltevo.rest.common;

public enum EntityType {
    USER("user"),
    GROUP("group"),
    ORGANIZATIONS("organizations"),
    PARKING_CAR_VERIFICATION("parking_car_verification");

    private String code;

    EntityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Exact, case-sensitive match via equals; null or unknown codes return null, so "User" yields
     * null while "user" yields USER.
     */
    public static EntityType fromCode(String code) {
        if (code != null) {
            for (EntityType t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
