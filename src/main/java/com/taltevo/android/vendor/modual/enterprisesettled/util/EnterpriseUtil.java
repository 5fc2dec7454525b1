/*
 * Builds a BuildingSectionList the same way CityUtil builds its city list. Colours are resolved
 * from resources through the Context, then copied onto the public fields of a fresh list object
 * that the caller owns.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.taltevo.android.R;
import com.taltevo.android.contacts.ContactsUtil;
import com.taltevo.android.contacts.widget.module.BuildingSectionList;

public class EnterpriseUtil {
    private static final String TAG = ContactsUtil.class.getSimpleName();

    public static BuildingSectionList createSectionListRank(Context context) {
        int listBackgroundColor;
        int defaultItemColor;
        int defaultTextColor;
        int selectedItemColor;
        int selectedTextColor;

        listBackgroundColor = ContextCompat.getColor(context, R.color.sdk_color_001);
        // Zero is a fully transparent colour int. Together with the transparent selected fill,
        // items draw no background, and because default and selected text use one resource,
        // selection is not shown by colour.
        defaultItemColor = 0;
        defaultTextColor = ContextCompat.getColor(context, R.color.sdk_color_008);
        selectedItemColor = ContextCompat.getColor(context, android.R.color.transparent);
        selectedTextColor = ContextCompat.getColor(context, R.color.sdk_color_008);

        return createSectionList(listBackgroundColor, defaultItemColor, defaultTextColor, selectedItemColor, selectedTextColor);
    }

    /**
     * Plain field copy with no checks; any int is accepted as a colour.
     */
    private static BuildingSectionList createSectionList(int listBackgroundColor, int defaultItemColor,
                                                            int defaultTextColor, int selectedItemColor,
                                                            int selectedTextColor) {
        BuildingSectionList sl = new BuildingSectionList();
        sl.listBackgroundColor = listBackgroundColor;
        sl.defaultItemColor = defaultItemColor;
        sl.defaultTextColor = defaultTextColor;
        sl.selectedItemColor = selectedItemColor;
        sl.selectedTextColor = selectedTextColor;
        return sl;
    }
}
