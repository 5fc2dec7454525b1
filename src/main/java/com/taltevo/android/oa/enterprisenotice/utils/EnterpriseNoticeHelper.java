/*
 * Places a watermark text over a view, using default white background and preset text colors
 * unless colors are passed. Both overloads hand the work to ContactHelper.setWaterMarkText.
 */
package com.taltevo.android.oa.enterprisenotice.utils;

import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.contacts.ContactHelper;

public class EnterpriseNoticeHelper {

    private static final String TAG = "EnterpriseNoticeHelper";

    private EnterpriseNoticeHelper(){}

    /**
     * Resolves the two default colors from the view's own context resources, so containerView must
     * not be null.
     */
    public static void setWaterMarkText(String waterMarkText, View containerView){
        setWaterMarkText(waterMarkText, containerView, containerView.getContext().getResources().getColor(R.color.sdk_color_white),
                containerView.getContext().getResources().getColor(R.color.sdk_color_003));
    }

    public static void setWaterMarkText(String waterMarkText, View containerView, int bgColor, int textColor){
        ContactHelper.setWaterMarkText(waterMarkText, containerView, bgColor, textColor);
    }
}
