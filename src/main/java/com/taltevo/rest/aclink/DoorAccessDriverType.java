/*
 * Fixed set of driver kinds, each bound to a lowercase string code that getCode returns.
 */
package com.taltevo.rest.aclink;

public enum DoorAccessDriverType {
    LINGLING("lingling"),
    ZUOLIN("zuolin"),
    HUARUN_ANGUAN("huarun_anguan"),
    ZUOLIN_V2("zuolin_v2");

    private String code;

    DoorAccessDriverType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
