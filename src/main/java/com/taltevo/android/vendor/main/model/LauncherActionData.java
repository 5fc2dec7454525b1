/*
 * Holds two strings and two boolean flags with plain getters and setters and no validation. Until
 * they are set, the strings are null and the flags are false. For the two flags, the setters drop
 * the is prefix that the fields and getters carry, as the JavaBean convention for boolean
 * properties expects.
 */
package com.taltevo.android.vendor.main.model;

public class LauncherActionData {
    private String layoutName;
    private String itemLocation;
    private boolean isLoadingIndex;
    private boolean isParentViewIndex;

    public String getLayoutName() {

        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getItemLocation() {
        return itemLocation;
    }

    public void setItemLocation(String itemLocation) {
        this.itemLocation = itemLocation;
    }

    public boolean isLoadingIndex() {
        return isLoadingIndex;
    }

    public void setLoadingIndex(boolean loadingIndex) {
        isLoadingIndex = loadingIndex;
    }

    public boolean isParentViewIndex() {
        return isParentViewIndex;
    }

    public void setParentViewIndex(boolean parentViewIndex) {
        isParentViewIndex = parentViewIndex;
    }
}
