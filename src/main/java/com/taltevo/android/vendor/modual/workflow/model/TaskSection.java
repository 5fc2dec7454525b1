/*
 * Holds a single tag, which this class can read but has no setter for.
 */
package com.taltevo.android.vendor.modual.workflow.model;

public class TaskSection {
    private String tag;

    public String getTag() {
        return tag;
    }
}
