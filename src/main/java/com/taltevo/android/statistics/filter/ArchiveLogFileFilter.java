/*
 * Accepts file names ending in ".archive", and also requires the given prefix whenever
 * Utils.isNullString(prefix) is false. A null name is rejected. getLatestArchiveLogFileIndex uses
 * the form without a prefix.
 */
package com.taltevo.android.statistics.filter;

import com.taltevo.android.tools.Utils;

import java.io.File;
import java.io.FilenameFilter;

public class ArchiveLogFileFilter implements FilenameFilter {

    private String prefix = "";

    public ArchiveLogFileFilter() {
    }

    public ArchiveLogFileFilter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File dir, String fileName) {
        if (Utils.isNullString(prefix)) {
            return (fileName != null && fileName.endsWith(".archive"));
        } else {
            return (fileName != null && fileName.startsWith(prefix) && fileName.endsWith(".archive"));
        }
    }
}
