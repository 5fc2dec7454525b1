package com.taltevo.android.tools;

import android.widget.ListView;

public class ListViewUtils {

    /**
     * Scrolls to the first row; from far down it jumps close first so the scroll stays short.
     */
    public static void smoothScrollListViewToTop(ListView listView) {
        if (listView.getFirstVisiblePosition() > 10) {
            listView.setSelection(10);
        }
        listView.smoothScrollToPosition(0);
    }
}
