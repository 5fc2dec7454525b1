/*
 * Maps the case-insensitive codes a page may put in an overflow menu config's image field to
 * built-in drawables. fromOverflowMenuCode returns the matching constant, or null for a null or
 * unknown code; MenuController then loads the value as an image URL, and does the same for a match
 * whose resource id is not positive.
 */
package com.taltevo.android.browser.navigator;

import com.taltevo.android.R;

/**
 * 配置overflow menu时，可直接使用glide-load图片，也可以直接使用下述 code
 * 如果只配置了 image 字段，并且是默认 code,那么 app 端将加载自己的 icon 方案
 */
public enum  OverflowMenuDefaultIcon {
    /**
     * These codes have no "Nav" part, so an action code such as "ehNavShare" does not match here
     * and would be loaded as a URL.
     */
    EhDetail("ehDetail", R.drawable.uikit_menu_detail_icon)
    , EhMessage("ehMessage",R.drawable.uikit_menu_message_icon)
    , EhMessageHigh("ehMessageHigh",R.drawable.uikit_menu_message_new_icon)
    , EhMore("ehMore", R.drawable.uikit_menu_more_icon)
    , EhScan("ehScan", R.drawable.uikit_menu_scan_icon)
    , EhSearch("ehSearch", R.drawable.uikit_menu_search_icon)
    , EhSettings("ehSettings", R.drawable.uikit_menu_setting_icon)
    , EhShare("ehShare", R.drawable.uikit_menu_share_icon)
    , EhFavorite("ehFavorite", R.drawable.uikit_menu_collecticon_icon)
    ;

    private String overflowMenuCode;
    private int resId;

    OverflowMenuDefaultIcon(String overflowMenuCode, int resId) {
        this.overflowMenuCode = overflowMenuCode;
        this.resId = resId;
    }

    public static OverflowMenuDefaultIcon fromOverflowMenuCode(String overflowMenuCode) {
        if (overflowMenuCode != null) {
            for (OverflowMenuDefaultIcon overflowMenuDefaultIcon : values()) {
                // Matching ignores case, so "ehshare" returns EhShare.
                if (overflowMenuDefaultIcon.getOverflowMenuCode().equalsIgnoreCase(overflowMenuCode)) {
                    return overflowMenuDefaultIcon;
                }
            }
            return null;
        }
        return null;
    }

    public String getOverflowMenuCode() {
        return overflowMenuCode;
    }

    public int getResId() {
        return resId;
    }
}
