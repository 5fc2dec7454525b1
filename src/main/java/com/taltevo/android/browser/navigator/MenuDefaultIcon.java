/*
 * Maps the case-insensitive codes a page may put in a menu config's image field to built-in
 * drawables for always-shown toolbar actions, each with one drawable for an opaque toolbar and one
 * for a transparent toolbar. fromMenuCode returns the matching constant, or null when the code is
 * null or unknown, in which case MenuController treats the value as an image URL.
 */
package com.taltevo.android.browser.navigator;

import com.taltevo.android.R;

/**
 * 配置menu时，可直接使用glide-load图片，也可以直接使用下述 code
 * 如果只配置了 image 字段，并且是默认 code, app 端将加载自己的 icon 方案
 */
public enum  MenuDefaultIcon {
    /**
     * These codes carry an "ehNav" prefix, unlike the overflow codes, so "ehNavShare" matches here
     * while "ehShare" does not.
     */
    EhDetail("ehNavDetail", R.drawable.ic_forum_info_grey, R.drawable.ic_forum_info_dark)
    , EhMessage("ehNavMessage", R.drawable.ic_option_session_grey, R.drawable.ic_option_session_dark)
    , EhMessageHigh("ehNavMessageHigh",R.drawable.ic_option_session_grey_with_new, R.drawable.ic_option_session_with_new_dark)
    , EhMore("ehNavMore",R.drawable.ic_more_vert, R.drawable.ic_more_vert_dark)
    , EhScan("ehNavScan",R.drawable.ic_option_qr_scan_grey, R.drawable.ic_option_qr_scan_dark)
    , EhSearch("ehNavSearch",R.drawable.ic_search_grey, R.drawable.ic_option_search_dark)
    , EhSettings("ehNavSettings",R.drawable.ic_menu_setting_grey, R.drawable.ic_menu_setting_dark)
    , EhShare("ehNavShare",R.drawable.ic_menu_share_light, R.drawable.ic_menu_share_dark)
    , EhFavorite("ehNavFavorite",R.drawable.ic_menu_like_false_light, R.drawable.ic_menu_like_false_dark)
    ;

    private String menuCode;
    private int resId;
    /**
     * MenuController falls back to resId when this is 0; each constant here sets a nonzero value.
     */
    private int resIdForAlphaToolbar;

    MenuDefaultIcon(String menuCode, int resId, int resIdForAlphaToolbar) {
        this.menuCode = menuCode;
        this.resId = resId;
        this.resIdForAlphaToolbar = resIdForAlphaToolbar;
    }

    public static MenuDefaultIcon fromMenuCode(String menuCode) {
        if (menuCode != null) {
            for (MenuDefaultIcon menuDefaultIcon: values()) {
                // Matching ignores case, so "EHNAVSEARCH" returns EhSearch.
                if (menuDefaultIcon.getMenuCode().equalsIgnoreCase(menuCode)) {
                    return menuDefaultIcon;
                }
            }
            return null;
        }
        return null;
    }

    public String getMenuCode() {
        return menuCode;
    }

    public int getResId() {
        return resId;
    }

    public int getResIdForAlphaToolbar() {
        return resIdForAlphaToolbar;
    }
}
