/*
 * Validates input. It counts text length with non-ASCII characters as two, matches phone and email
 * patterns, and caps an EditText's length with an InputFilter that shows a toast when input is
 * cut. The filter measures the field as it will be after the edit, then accepts characters of the
 * new input one at a time until the next one would not fit.
 */
package com.taltevo.android.tools;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.taltevo.android.manager.ToastManager;

public class ValidatorUtil {

    /**
     * Length where a Chinese (non-ASCII) character counts 2.
     */
    public static int getCharacterCount(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each UTF-16 char above 0x7F counts 2, so "ab中" gives 4; a character outside the BMP
            // is two chars and counts 4. Null text throws.
            count += text.charAt(i) > 0x7f ? 2 : 1;
        }
        return count;
    }

    /**
     * Limits the input to max by getCharacterCount; more shows the message.
     */
    public static void lengthFilter(Context context, EditText editText, int max, String message) {
        // setFilters replaces every filter already set on the field.
        editText.setFilters(new InputFilter[]{new LengthFilter(context, max, message, true)});
    }

    /**
     * Limits the input to max characters, whatever their script; more shows the message.
     */
    public static void lengthFilterIgnoreChineseOrEnglish(Context context, EditText editText, int max, String message) {
        editText.setFilters(new InputFilter[]{new LengthFilter(context, max, message, false)});
    }

    public static boolean isPhoneNumber(String text) {
        // Eleven digits starting with 1; matches requires the whole string to fit.
        return text != null && text.matches("1\\d{10}");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    private static class LengthFilter implements InputFilter {
        private final Context context;
        private final int max;
        private final String message;
        private final boolean wide;

        LengthFilter(Context context, int max, String message, boolean wide) {
            this.context = context;
            this.max = max;
            this.message = message;
            this.wide = wide;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The field's text with the replaced range taken out, so a paste over a selection is
            // measured against the text that remains.
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
            // Space left under max: with max 10 and kept text "abc中" (5), room is 5. If the kept
            // text already exceeds max, room is negative and the first new character is rejected.
            int room = max - length(kept);
            StringBuilder accepted = new StringBuilder();
            for (int i = start; i < end; i++) {
                int size = length(String.valueOf(source.charAt(i)));
                // Stops at the first character that does not fit and returns what fit so far,
                // which replaces the whole inserted range. With room 5, inserting "中中中" keeps
                // "中中".
                if (size > room) {
                    ToastManager.showToastShort(context, message);
                    return accepted;
                }
                room -= size;
                accepted.append(source.charAt(i));
            }
            // Null tells the framework to keep the input unchanged, since every character fit.
            return null;
        }

        private int length(String text) {
            // Wide mode counts non-ASCII characters as two; otherwise it is the plain char count.
            return wide ? getCharacterCount(text) : text.length();
        }
    }
}
