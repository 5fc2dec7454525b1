package com.taltevo.rest.techpark.expansion;

public enum ApplyEntrySourceType {
    RENEW("renew");

    private String code;

    ApplyEntrySourceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
