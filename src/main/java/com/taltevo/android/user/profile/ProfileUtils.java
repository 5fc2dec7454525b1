/*
 * Masks phone numbers for display; strings that are null-like or shorter than 11 characters come
 * back unchanged.
 */
package com.taltevo.android.user.profile;

import com.taltevo.android.tools.Utils;

/**
 * 个人资料工具
 */
public class ProfileUtils {

    /**
     * 隐藏手机号部分字段
     */
    public static String hidePhone(String mobile) {
        String result;
        if(Utils.isNullString(mobile) || mobile.length() < 11) {
            result = mobile;
        } else {
            StringBuffer sb = new StringBuffer();
            // The last eight characters become four asterisks plus the last four: 12345678901
            // gives 123****8901.
            sb.append(mobile.substring(0, mobile.length() - 8)).append("****")
                    .append(mobile.substring(mobile.length() - 4));
            result = sb.toString();
        }
        return result;
    }
}
