package com.taltevo.android.tools;

import android.icu.text.Transliterator;

public class PinyinUtil {
    private static Transliterator sToLatin;

    /**
     * Upper-case pinyin of the text (Latin text stays as it is), for sorting and index letters.
     */
    public static synchronized String getSortKey(String text) {
        if (text == null) {
            return "";
        }
        if (sToLatin == null) {
            sToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        return sToLatin.transliterate(text);
    }
}
