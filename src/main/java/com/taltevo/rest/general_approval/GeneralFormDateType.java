/*
 * Enumerates the date-field kinds DATE, DATETIME and TIME, each coded by a string equal to its
 * name, and resolves such a code back to its constant.
 */
package com.taltevo.rest.general_approval;

public enum GeneralFormDateType {
    DATE("DATE"),
    DATETIME("DATETIME"),
    TIME("TIME");

    private String code;

    GeneralFormDateType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static GeneralFormDateType fromCode(String code) {
        if (code == null) {
            return null;
        }
        // Matching uses String.equals, so it is exact and case-sensitive. For example "date" or
        // "DATE " returns null, as does a null argument.
        for (GeneralFormDateType v : values()) {
            if (v.code.equals(code)) {
                return v;
            }
        }
        return null;
    }
}
