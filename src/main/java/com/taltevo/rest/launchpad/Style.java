/*
 * Maps four layout style constants to capitalised string codes and back.
 */
package com.taltevo.rest.launchpad;

public enum Style {
    DEFAULT("Default"),
    METRO("Metro"),
    LIGHT("Light"),
    GALLERY("Gallery");

    private String code;

    Style(String code) {
        this.code = code;
    }

    /**
     * Matching uses equals, so case matters: "Metro" gives METRO, while "metro" or null gives
     * null.
     */
    public static Style fromCode(String code) {
        if (code != null) {
            for (Style t : values()) {
                if (t.code.equals(code)) {
                    return t;
                }
            }
        }
        return null;
    }
}
