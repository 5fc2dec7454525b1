/*
 * Orders log files by the integer between the last underscore and the first dot in their names,
 * and treats null files as equal.
 */
package com.taltevo.android.statistics;

import java.io.File;
import java.util.Comparator;

/**
 * 比较文件名中的索引, 比较的是数值
 * 如:
 * ZL_EVENTS_7
 * ZL_LOGS_6
 * 比较的是 7 和 6 的大小
 */
public class LogFileComparator implements Comparator<File> {
    @Override
    public int compare(File lhs, File rhs) {
        int compare = 0;
        if(lhs!=null && rhs!=null){
            String lname = lhs.getName();
            String rname = rhs.getName();
            try {
                // For a name such as ZL_EVENTS_7.log the text between the last underscore and the
                // dot is 7. If that text is not a number, the caught NumberFormatException leaves
                // the result 0, so the pair counts as equal.
                int lIndex = Integer.parseInt(lname.substring(lname.lastIndexOf("_")+1, lname.indexOf(".")));
                int rIndex = Integer.parseInt(rname.substring(rname.lastIndexOf("_")+1, rname.indexOf(".")));
                compare = lIndex - rIndex;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return compare;
    }
}
