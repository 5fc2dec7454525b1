package com.taltevo.android.modual.launchpad.navigator;

/**
 * What the navigator grid shows for one item.
 */
public class NavItem {
    /** Columns the item takes. */
    public int spans;
    /** Height to width ratio of the icon (gallery style). */
    public double hwScale;
    /** Index into LaunchPadConstant.BACKGROUND_COLOR_METRO. */
    public int bgColor;
    public String desc;
    public boolean deletable;
    public boolean editable;

    public NavItem(int spans, double hwScale, int iconResId, int bgColor, String desc, byte scaleType, boolean deletable, boolean editable) {
        this.spans = spans;
        this.hwScale = hwScale;
        this.bgColor = bgColor;
        this.desc = desc;
        this.deletable = deletable;
        this.editable = editable;
    }
}
