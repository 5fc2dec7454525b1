package com.taltevo.android.sdk.widget.optionmenu;

/**
 * One entry of an {@link OptionMenuView}: an optional icon, a title and the caller's object.
 */
public class IconOptionItem {

    public final int iconRes;
    public final String title;
    public final Object object;

    public IconOptionItem(int id, int iconRes, String title, Object object) {
        this.iconRes = iconRes;
        this.title = title;
        this.object = object;
    }
}
