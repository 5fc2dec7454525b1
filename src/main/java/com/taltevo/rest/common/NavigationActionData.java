/*
 * Read-only entity tag, item location and layout name strings; without setters or a constructor,
 * they remain null unless filled reflectively.
 */
package com.taltevo.rest.common;

public class NavigationActionData {
    private String entityTag;
    private String itemLocation;
    private String layoutName;

    public String getEntityTag() {
        return entityTag;
    }

    public String getItemLocation() {
        return itemLocation;
    }

    public String getLayoutName() {
        return layoutName;
    }
}
