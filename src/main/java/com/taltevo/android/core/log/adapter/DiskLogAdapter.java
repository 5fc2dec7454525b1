/*
 * Passes each log call unchanged to its text format strategy; Logger always calls it with a null
 * tag.
 */
package com.taltevo.android.core.log.adapter;

import com.taltevo.android.core.log.strategy.format.TxtFormatStrategy;

public class DiskLogAdapter {
    private final TxtFormatStrategy formatStrategy;

    public DiskLogAdapter(TxtFormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}
