/*
 * Names eight layout widgets with string codes; for example, NEWS_FLASH has "NewsFlash" and OPPUSH
 * has "OPPush".
 */
package com.taltevo.rest.launchpad;

public enum Widget {
    BANNERS("Banners"),
    POSTS("Posts"),
    NAVIGATOR("Navigator"),
    ACTIONBARS("ActionBars"),
    BULLETINS("Bulletins"),
    NEWS("News"),
    NEWS_FLASH("NewsFlash"),
    OPPUSH("OPPush");

    private String code;

    Widget(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
