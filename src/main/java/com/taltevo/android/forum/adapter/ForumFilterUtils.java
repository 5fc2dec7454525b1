/*
 * Builds the two forum filter section lists, scope and category, with one shared colour scheme.
 * Each public factory resolves its colours from resources through the given Context and passes
 * them to a private overload, which creates the list and writes the five colour fields directly.
 * Both factories read identical resources, so scope and category filters get the same colours.
 */
package com.taltevo.android.forum.adapter;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import com.taltevo.android.R;

public class ForumFilterUtils {
    public static ForumScopeFilterList createScopeFilterSectionList(Context context){
        int bgcolor = ContextCompat.getColor(context, R.color.bg_white);
        int defaultTextColour = ContextCompat.getColor(context, R.color.sdk_color_008);
        int selectedItemColor = ContextCompat.getColor(context, R.color.sdk_color_003);
        int selectedTextColor = ContextCompat.getColor(context, R.color.sdk_color_008);
        // The default item colour is the literal 0, which as an Android colour int is fully
        // transparent. The default and selected text colours come from the same resource, so they
        // are equal.
        return createScopeFilterSectionList(bgcolor,0,defaultTextColour,selectedItemColor,selectedTextColor);
    }

    public static ForumCategoryFilterList createCategoryFilterSectionList(Context context){
        int bgcolor = ContextCompat.getColor(context, R.color.bg_white);
        int defaultTextColour = ContextCompat.getColor(context, R.color.sdk_color_008);
        int selectedItemColor = ContextCompat.getColor(context, R.color.sdk_color_003);
        int selectedTextColor = ContextCompat.getColor(context, R.color.sdk_color_008);
        return createCategoryFilterSectionList(bgcolor,0,defaultTextColour,selectedItemColor,selectedTextColor);
    }

    /**
     * Needs no Context. It only copies the given colour ints onto the fields of a new
     * ForumScopeFilterList, so any ready-made palette can be applied.
     */
    private static ForumScopeFilterList createScopeFilterSectionList(@ColorInt int bgColor,
                                                               @ColorInt int defItemColor,
                                                               @ColorInt int defTextColor,
                                                               @ColorInt int selectedItemColor,
                                                               @ColorInt int selectedTextColor){
        ForumScopeFilterList sectionList = new ForumScopeFilterList();
        sectionList.listBackgroundColor = bgColor;
        sectionList.defaultItemColor = defItemColor;
        sectionList.defaultTextColor = defTextColor;
        sectionList.selectedItemColor = selectedItemColor;
        sectionList.selectedTextColor = selectedTextColor;

        return sectionList;
    }

    /**
     * Mirrors the scope overload field for field, but produces a ForumCategoryFilterList, whose
     * tags are item titles rather than names.
     */
    private static ForumCategoryFilterList createCategoryFilterSectionList(@ColorInt int bgColor,
                                                                            @ColorInt int defItemColor,
                                                                            @ColorInt int defTextColor,
                                                                            @ColorInt int selectedItemColor,
                                                                            @ColorInt int selectedTextColor){
        ForumCategoryFilterList sectionList = new ForumCategoryFilterList();
        sectionList.listBackgroundColor = bgColor;
        sectionList.defaultItemColor = defItemColor;
        sectionList.defaultTextColor = defTextColor;
        sectionList.selectedItemColor = selectedItemColor;
        sectionList.selectedTextColor = selectedTextColor;

        return sectionList;
    }

}
