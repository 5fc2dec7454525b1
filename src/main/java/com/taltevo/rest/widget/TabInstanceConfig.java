/*
 * Read-only holder of a single item group string.
 */
package com.taltevo.rest.widget;

public class TabInstanceConfig {
    private String itemGroup;

    public String getItemGroup() {
        return itemGroup;
    }
}
