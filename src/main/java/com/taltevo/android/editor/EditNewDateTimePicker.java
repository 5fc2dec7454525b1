/*
 * A form row that shows a title and a tappable text field, and fills that field from the system
 * date and time picker dialogs. getView inflates the row once and caches it. A tap hides the soft
 * keyboard and opens dialogs chosen by timeType at click time: DATE opens a date picker, DATE_TIME
 * chains a 24-hour time picker after the date picker, and TIME opens only the time picker. The
 * chosen value is written as zero-padded text into mTvContent, and getString, checkValid, isEmpty
 * and the draft methods all read that same TextView back. checkValid, isEmpty, getTitleSize and
 * setTitleSize dereference the views without null checks, so getView must have run first.
 */
package com.taltevo.android.editor;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;

import java.util.Calendar;

public class EditNewDateTimePicker extends EditView implements  TextWatcher {

    /**
     * Selects which dialogs a tap opens and so the text format written: DATE gives yyyy-MM-dd,
     * DATE_TIME gives yyyy-MM-dd HH:mm, and TIME gives HH:mm.
     */
    public enum TimeType {
        DATE, DATE_TIME, TIME;
    }

    private View mView;
    private TextView mTvTitle;
    private TextView mTvContent;
    /**
     * getView copies title, content and hint into the views only when it first inflates, so
     * changing these fields later does not update the screen.
     */
    public String mTitle;
    public String mContent;
    public String mHint;
    public boolean mIsRequire;
    private String tag;
    private String tagName;
    private TimeType timeType;
    /**
     * Created once with the field and never updated here, so every dialog opens at the instant
     * this object was built, not at the field's current value or at the time of the tap.
     */
    private Calendar calendar = Calendar.getInstance();

    public EditNewDateTimePicker(int id,String tag, String tagName, String title,
                                 String hint, String content, boolean isRequire, TimeType type){
        super(tagName);
        this.id = id;
        this.tag = tag;
        this.tagName = tagName;
        this.mTitle = title;
        this.mContent = content;
        this.mHint = hint;
        this.mIsRequire = isRequire;
        this.timeType = type;
    }

    /**
     * 默认日期格式为：yyyy-MM-dd HH:mm
     * */
    public EditNewDateTimePicker(int id, String tag, String tagName, String title,
                                 String hint, String content, boolean isRequire) {
        // Omitting the type selects DATE_TIME, a date picker followed by a time picker.
        this(id,tag,tagName,title,hint,content,isRequire, TimeType.DATE_TIME);
    }


    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        // Inflating only while mView is null keeps the click listener and text watcher from being
        // attached twice and returns the same view on repeated calls.
        if (mView == null) {
            mView = inflater.inflate(R.layout.topic_editer_new_date_time_picker, root, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mTvContent = (TextView) mView.findViewById(R.id.tv_edit_text_content);

            mTvTitle.setText(mTitle);
            // An empty initial content leaves the TextView blank so the hint below stays visible.
            if (!TextUtils.isEmpty(mContent)) {
                mTvContent.setText(mContent);
            }

            if(!Utils.isNullString(mHint)){
                mTvContent.setHint(mHint);
            }
            mView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Focus moves to the content field and any open soft keyboard is hidden before
                    // a dialog appears, so the keyboard left by another field does not stay over
                    // the picker.
                    mTvContent.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    switch (timeType){
                        case DATE:
                            // DatePickerDialog reports months from 0, hence monthOfYear + 1; for
                            // example monthOfYear 2 and dayOfMonth 5 produce "-03-05" after the
                            // year.
                            DatePickerDialog startTimeDialog1 = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {
                                    mTvContent.setText(year + "-"
                                            + formatTime((monthOfYear + 1)) + "-"
                                            + formatTime(dayOfMonth));
                                }
                            }, calendar.get(Calendar.YEAR), calendar
                                    .get(Calendar.MONTH), calendar
                                    .get(Calendar.DAY_OF_MONTH));
                            startTimeDialog1.show();
                            break;
                        case DATE_TIME:
                            DatePickerDialog startTimeDialog2 = new DatePickerDialog(mView.getContext(), new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, final int year,
                                                      final int monthOfYear, final int dayOfMonth) {
                                    // The time dialog opens only while the DatePicker view is
                                    // still shown; otherwise the date choice ends here and no text
                                    // is written.
                                    if (view.isShown()) {
                                        // The date parts are final so this nested listener can
                                        // join them with the hour and minute, for example month 2,
                                        // day 5, 9:07 giving "-03-05 09:07" after the year; the
                                        // last argument true makes the picker 24-hour.
                                        TimePickerDialog timePickerDialog2 = new TimePickerDialog(mView.getContext(), new TimePickerDialog.OnTimeSetListener() {

                                            @Override
                                            public void onTimeSet(TimePicker view,
                                                                  int hourOfDay, int minute) {
                                                mTvContent.setText(year + "-"
                                                        + formatTime((monthOfYear + 1)) + "-"
                                                        + formatTime(dayOfMonth) + " "
                                                        + formatTime(hourOfDay) + ":"
                                                        + formatTime(minute));
                                            }
                                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar
                                                .get(Calendar.MINUTE), true);
                                        timePickerDialog2.show();
                                    }
                                }
                            }, calendar.get(Calendar.YEAR), calendar
                                    .get(Calendar.MONTH), calendar
                                    .get(Calendar.DAY_OF_MONTH));
                            startTimeDialog2.show();
                            break;
                        case TIME:
                            // Time only, on a 24-hour clock; for example hour 14 and minute 5
                            // produce "14:05".
                            TimePickerDialog timePickerDialog3 = new TimePickerDialog(mView.getContext(), new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view,
                                                      int hourOfDay, int minute) {
                                    mTvContent.setText(formatTime(hourOfDay)
                                            + ":" + formatTime(minute));
                                }
                            }, calendar.get(Calendar.HOUR_OF_DAY), calendar
                                    .get(Calendar.MINUTE), true);
                            timePickerDialog3.show();
                            break;
                        // Reached by no enum constant; a null timeType throws NullPointerException
                        // at the switch before any case runs.
                        default:
                            break;
                    }
                }
            });
            mTvContent.addTextChangedListener(this);
            // Applies a visibility set through setVisibility before the view existed.
            mView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        return mView;
    }

    /**
     * 把t控制成2位数，如1变成01
     */
    public static String formatTime(int t) {
        // Only values below 10 get a leading zero: 7 becomes "07", while 12 stays "12".
        String s = "";
        if (t > 9) {
            s += t;
        } else {
            s += ("0" + t);
        }
        return s;
    }

    @Override
    public void setVisibility(boolean visibility) {
        // Reads the inherited field after super has stored it; before getView runs there is no
        // view to change, and getView applies the stored value later.
        super.setVisibility(visibility);
        if (mView != null) {
            mView.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getString() {
        // Returns "" until getView has built the TextView; the text is returned untrimmed.
        String content = "";
        if (mTvContent != null) {
            content = mTvContent.getText().toString();
        }
        return content;
    }

    @Override
    public boolean checkValid() {
        boolean valid = true;
        // Whitespace-only text counts as missing; the toast shows the title followed by a
        // required-field suffix, and the check runs even when the row is hidden.
        if (mIsRequire && TextUtils.isEmpty(mTvContent.getText().toString().trim())) {
            ToastManager.showToastShort(TaltevoApp.getContext(), mTvTitle.getText() + "必填");
            valid = false;
        }
        return valid;
    }

    @Override
    public boolean isEmpty() {
        // A hidden row always counts as empty; a visible one defers to Utils.isNullString on its
        // text.
        if (mView.getVisibility() == View.VISIBLE) {
            return Utils.isNullString(mTvContent.getText().toString());
        }
        return true;
    }

    public TextView getContentView() {
        return mTvContent;
    }

    @Override
    public void useDraft(String mainKey, SparseArray<String> values) {
        if (mTvContent != null && tagName != null) {
            // The draft slot is the hash of mainKey plus tagName, so rows sharing a tagName under
            // one mainKey share a slot; a missing slot yields null from SparseArray, which clears
            // the field.
            String value = values.get((mainKey + tagName).hashCode());
            mTvContent.setText(value);
        }
    }

    @Override
    public void saveDraft(String mainKey, SparseArray<String> values) {
        if (mTvContent != null && tagName != null) {
            // Writes even empty text, so restoring this draft later clears the field rather than
            // keeping a value.
            values.put((mainKey + tagName).hashCode(), mTvContent.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public String getTag() {
        return tag;
    }

    public void setText(String text) {
        // A null text, or a call before getView has built the TextView, is ignored.
        if (text != null && mTvContent != null) {
            mTvContent.setText(text);
        }
    }

    public TimeType getTimeType() {
        return timeType;
    }

    public void setTimeType(TimeType timeType) {
        // Takes effect on the next tap, because the click listener reads timeType each time it
        // runs.
        this.timeType = timeType;
    }

    public void setRequire(boolean require) {
        mIsRequire = require;
    }

    @Override
    public int getTitleSize() {
        // Counts characters of the title with surrounding whitespace trimmed.
        CharSequence text = mTvTitle.getText();
        return text.toString().trim().length();
    }

    @Override
    public void setTitleSize(int ems) {
        // Caps the title width in ems and ends longer titles with an ellipsis.
        mTvTitle.setMaxEms(ems);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

}
