/*
 * Walks an activity's content view tree depth first and collects each TextView it meets, in child
 * order.
 */
package com.taltevo.android.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * Every TextView (and EditText) of the activity's content.
     */
    public static List<TextView> getAllChildTextViewFormActivity(Activity activity) {
        List<TextView> textViews = new ArrayList<>();
        // Starts at the content frame, so views in the window decor outside it are left out.
        collect(activity.findViewById(android.R.id.content), textViews);
        return textViews;
    }

    private static void collect(View view, List<TextView> textViews) {
        // A match is not searched further. EditText and Button are TextView subclasses, so they
        // are collected too.
        if (view instanceof TextView) {
            textViews.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), textViews);
            }
        }
    }
}
