/*
 * Formats byte counts for display and builds a watermark string from a name and the tail of a
 * phone number.
 */
package com.taltevo.android.oa.enterprisenotice.utils;

public class EnterpriseNoticeUtil {

    private static final String TAG = "EnterpriseNoticeUtil";

    private EnterpriseNoticeUtil(){}

    /**
     * Zero or negative sizes give "". Otherwise the value is divided by 1024 until it drops below
     * 1, which picks the unit. For example, 1536 gives 1.5 and then about 0.0015, so the result is
     * "1.50KB". String.format follows the default locale.
     */
    public static String formatSize(long bytes){
        if (bytes <= 0){
            return "";
        }

        int sizeUnit = 1024;
        double size = bytes;
        size = size / sizeUnit;
        if (size < 1){
            return String.format("%.2fB", (double)bytes);
        }
        size = size / sizeUnit;
        if (size < 1){
            return String.format("%.2fKB", bytes / (double) (sizeUnit));
        }
        size = size / sizeUnit;
        if (size < 1){
            return String.format("%.2fMB", bytes / ((double)(sizeUnit * sizeUnit)));
        }

        return String.format("%.2fGB", bytes / (double)(sizeUnit * sizeUnit * sizeUnit));
    }

    public static String parseWaterMarkText(String name, String phone){
        StringBuffer sb = new StringBuffer();
        if (name != null){
            sb.append(name);
        }

        if (phone != null){
            int length = phone.length();
            // Keeps only the last four characters of a longer phone number. Shorter numbers are
            // kept whole, and a fixed suffix follows after two spaces.
            if (length > 4){
                sb.append(phone.substring(length - 4, length));
            }else {
                sb.append(phone);
            }
        }
        sb.append("  ").append("\u4fdd\u5bc6");
        return sb.toString();
    }

}
