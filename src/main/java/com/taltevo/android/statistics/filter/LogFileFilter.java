/*
 * Uses the same rule as ArchiveLogFileFilter but for names ending in ".log", so archived names
 * such as stat_7.log.archive do not match. The prefix is checked only when
 * Utils.isNullString(prefix) is false, and a null name is rejected.
 */
package com.taltevo.android.statistics.filter;

import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.FilenameFilter;

public class LogFileFilter implements FilenameFilter {

    private String prefix = "";

    public LogFileFilter() {
    }

    public LogFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String fileName) {
        if (Utils.isNullString(prefix)) {
            return (fileName != null && fileName.endsWith(".log"));
        } else {
            return (fileName != null && fileName.startsWith(prefix) && fileName.endsWith(".log"));
        }
    }
}
