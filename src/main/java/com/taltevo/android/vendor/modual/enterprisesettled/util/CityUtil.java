/*
 * Builds a CitySectionList styled from app colour resources. createSectionListRank resolves the
 * five colours against the given Context and hands them to createSectionList, which copies them
 * onto the public fields of a new instance. The context is used only for the colour lookups and is
 * not kept.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.CitySectionList;

public class CityUtil {
    private static final String TAG = CityUtil.class.getSimpleName();

    public static CitySectionList createSectionListRank(Context context) {
        int listBackgroundColor;
        int defaultItemColor;
        int defaultTextColor;
        int selectedItemColor;
        int selectedTextColor;

        listBackgroundColor = ContextCompat.getColor(context, R.color.sdk_color_001);
        // A colour int of 0 is fully transparent, so unselected items get no fill. The selected
        // fill below is transparent too, and both states share one text colour, so only the text
        // colour is styled.
        defaultItemColor = 0;
        defaultTextColor = ContextCompat.getColor(context, R.color.sdk_color_008);
        selectedItemColor = ContextCompat.getColor(context, android.R.color.transparent);
        selectedTextColor = ContextCompat.getColor(context, R.color.sdk_color_008);

        return createSectionList(listBackgroundColor, defaultItemColor, defaultTextColor, selectedItemColor, selectedTextColor);
    }

    private static CitySectionList createSectionList(int listBackgroundColor, int defaultItemColor,
                                                        int defaultTextColor, int selectedItemColor,
                                                        int selectedTextColor) {
        CitySectionList sl = new CitySectionList();
        sl.listBackgroundColor = listBackgroundColor;
        sl.defaultItemColor = defaultItemColor;
        sl.defaultTextColor = defaultTextColor;
        sl.selectedItemColor = selectedItemColor;
        sl.selectedTextColor = selectedTextColor;
        return sl;
    }
}
