package com.taltevo.android.sdk.widget.schedule;

import android.graphics.Paint;

public class ScheduleUtils {

    /** The key of a cell: "row,column". */
    public static String generateKey(int row, int column) {
        return row + "," + column;
    }

    /** Cuts the text and ends it with "..." until it fits the width with the paint. */
    public static String dynamicTextByWidth(String text, float width, Paint paint) {
        if (text == null || paint.measureText(text) <= width) {
            return text;
        }
        for (int end = text.length() - 1; end > 0; end--) {
            String cut = text.substring(0, end) + "...";
            if (paint.measureText(cut) <= width) {
                return cut;
            }
        }
        return "...";
    }
}
