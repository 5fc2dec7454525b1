/*
 * Keeps one point in time, in epoch milliseconds, for a form, and lets the user change it by
 * tapping the row. A tap opens a date dialog whose confirm opens a time dialog. Only the time
 * dialog's confirm stores the new value, so backing out after choosing a date keeps the old one.
 * The value is rendered into the content text when getView first runs, when a pick finishes and
 * when a draft is loaded; a value of 0 or less shows only the hint.
 */
package com.taltevo.android.editor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltevo.android.R;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DateUtils;

import java.util.Calendar;

/**
 * A date and time picked with the platform dialogs (date first, then time), shown as
 * "yyyy-MM-dd HH:mm" and read back in milliseconds.
 */
public class EditDateTimePicker extends EditView {

    private final Context context;
    private final String title;
    private final String hint;
    private final Drawable indicator;
    private final boolean isRequire;
    private View view;
    private TextView tvContent;
    /** 0 until a date and time are picked. */
    private long dateAndTime;

    public EditDateTimePicker(int id, String tagName, Context context, String title, String hint, Drawable indicator, boolean isRequire) {
        super(tagName);
        this.id = id;
        this.context = context;
        this.title = title;
        this.hint = hint;
        this.indicator = indicator;
        this.isRequire = isRequire;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.topic_editer_new_date_time_picker, container, false);
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            tvContent = (TextView) view.findViewById(R.id.tv_edit_text_content);
            tvContent.setHint(hint);
            tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, indicator, null);
            view.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    pick();
                }
            });
            show();
        }
        return view;
    }

    private void pick() {
        final Calendar calendar = Calendar.getInstance();
        // With nothing picked yet, both dialogs start at the current date and time; otherwise they
        // start at the stored value.
        if (dateAndTime > 0) {
            calendar.setTimeInMillis(dateAndTime);
        }
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                // The dialog's month is zero-based like Calendar's, so it can be set as given.
                calendar.set(year, month, day);
                // The last constructor argument, true, opens the time dialog in 24-hour mode.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are zeroed so the value is whole minutes:
                        // picking 14:05 gives a time ending in :05:00.000.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        dateAndTime = calendar.getTimeInMillis();
                        show();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void show() {
        // Before getView the text view does not exist, so this does nothing; getView calls it
        // again once the row is inflated.
        if (tvContent != null) {
            tvContent.setText(dateAndTime > 0 ? DateUtils.getTime(dateAndTime) : null);
        }
    }

    public long getDateAndTimeInMilles() {
        return dateAndTime;
    }

    @Override
    public boolean checkValid() {
        // Only a required field with no positive time fails, showing a short toast that starts
        // with the title.
        if (isRequire && dateAndTime <= 0) {
            ToastManager.showToastShort(context, title + "必填");
            return false;
        }
        return true;
    }

    @Override
    public void saveDraft(String filePath, SparseArray<String> draft) {
        // Saved as the decimal milliseconds, "0" when nothing was picked, under the hash of file
        // path plus tag name.
        draft.put((filePath + tagName).hashCode(), String.valueOf(dateAndTime));
    }

    @Override
    public void useDraft(String filePath, SparseArray<String> draft) {
        String value = draft.get((filePath + tagName).hashCode());
        if (value != null) {
            // A stored value that is not a decimal long makes parseLong throw
            // NumberFormatException.
            dateAndTime = Long.parseLong(value);
            show();
        }
    }
}
