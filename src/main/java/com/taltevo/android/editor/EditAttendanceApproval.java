/*
 * Runs an approval-form field that holds a start time, an end time and a duration in days, for
 * overtime, business trip, going out, leave cancellation or leave depending on a type code.
 * getView inflates the layout once and wires two chains of date picker then time picker, each
 * writing into its own calendar. Each time pick then adjusts the other end so the end is not left
 * before the start. The duration box is trimmed as it is typed. getString turns the two calendars
 * and the duration into a type-specific value object serialized as JSON, and setText does the
 * reverse, filling both the text views and the calendars. Every method that reads the views,
 * except setHintVisibility, expects getView to have run first, since the view fields are set only
 * there.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.general_approval.PostApprovalFormAskForLeaveValue;
import com.taltevo.rest.general_approval.PostApprovalFormBusinessTripValue;
import com.taltevo.rest.general_approval.PostApprovalFormGoOutValue;
import com.taltevo.rest.general_approval.PostApprovalFormOverTimeValue;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds both the picked times and the duration; the calendars, not the visible time text, are what
 * getString sends.
 */
public class EditAttendanceApproval extends EditView {

    private LinearLayout mLlStartTime;
    private TextView mTvStartTimeTitle;
    private TextView mTvStartTimeIsImportant;
    private TextView mTvStartTimeContent;

    private LinearLayout mLlEndTime;
    private TextView mTvEndTimeTitle;
    private TextView mTvEndTimeIsImportant;
    private TextView mTvEndTimeContent;

    private LinearLayout mLlIntervalTime;
    private TextView mTvIntervalTimeTitle;
    private TextView mTvIntervalTimeIsImportant;
    /**
     * Duration in days as typed text; formatDay trims it while typing, and losing focus pads it to
     * three decimals.
     */
    private EditText mEtIntervalDayContent;
    private TextView mTvIntervalTimeDay;

    private TextView mTvHint;

    private ViewGroup mView;
    /**
     * Wire format for both times in getString and setText. It uses dashes while the text views
     * show slashes, so a pick shown as yyyy/MM/dd 09:05 is sent as yyyy-MM-dd 09:05. Being static,
     * it is shared by every instance.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Null until a date is picked on this row or setText parses a time; getString sends an empty
     * string while it is null.
     */
    private Calendar startTimeCalendar;
    private Calendar endTimeCalendar;
    /**
     * Taken once when the object is built and never updated; it only supplies the default year,
     * month and day for a date picker whose own calendar is still null.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Date dialogs are rebuilt on every row click, while each time dialog is built on the first
     * date pick and reused after that.
     */
    private DatePickerDialog startDatePickerDialog = null;
    private TimePickerDialog startTimePickerDialog = null;
    private DatePickerDialog endDatePickerDialog = null;
    private TimePickerDialog endTimePickerDialog = null;

    private String tag;
    /**
     * Type code: 1 overtime, 2 business trip, 3 going out, 4 leave cancellation, anything else
     * leave. Code 4 only changes the duration title; getString and setText treat it as leave.
     */
    private int aprovalType;

    /**
     * Lengths in seconds; callers multiply by 1000 for milliseconds, so TIME_HOUR * 2 * 1000 is
     * 7,200,000 ms, the two-hour gap used between start and end.
     */
    private static final long TIME_HOUR = 60*60;
    private static final long TIME_DAY = 60*60*24;

    /**
     * titleName goes to EditView; isRequired decides whether checkValid enforces anything at all.
     */
    public EditAttendanceApproval(String tag, String titleName, int aprovalType, boolean isRequired) {
        super(titleName);
        this.tag = tag;
        this.aprovalType = aprovalType;
        this.isRequire = isRequired;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        // Inflation and all listener wiring happen only on the first call; later calls return the
        // cached view, so listeners are never added twice.
        if (mView == null) {
            mView = (ViewGroup) inflater.inflate(R.layout.topic_editer_attendance_approval, parent, false);

            mLlStartTime = (LinearLayout) mView.findViewById(R.id.linear_start_time);
            mTvStartTimeTitle = (TextView) mView.findViewById(R.id.tv_start_time_title);
            mTvStartTimeIsImportant = (TextView) mView.findViewById(R.id.tv_start_time_is_important);
            mTvStartTimeContent = (TextView) mView.findViewById(R.id.tv_start_time_content);


            mLlStartTime.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Moves focus to this row and closes any open soft keyboard before the dialog
                    // appears.
                    mTvStartTimeContent.requestFocus();

                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    // Opens on the current start date if there is one, otherwise on the date held
                    // in calendar. Picking a date stores it in startTimeCalendar and chains
                    // straight into the time dialog.
                    startDatePickerDialog = new DatePickerDialog(mTvStartTimeContent.getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // The first pick creates the calendar at the current time, whose hour
                            // and minute become the time dialog's defaults.
                            if (startTimeCalendar == null) {
                                startTimeCalendar = Calendar.getInstance();
                            }
                            // Resets the picker to the chosen date with no change listener.
                            startDatePickerDialog.getDatePicker().init(year, monthOfYear, dayOfMonth, null);
                            // This set call changes only the date fields, keeping any hour and
                            // minute picked earlier.
                            startTimeCalendar.set(year, monthOfYear, dayOfMonth);

                            // Built once, so its starting hour and minute come from
                            // startTimeCalendar at the first pick only; later shows open at the
                            // time last set on the dialog.
                            if (startTimePickerDialog == null) {
                                startTimePickerDialog = new TimePickerDialog(mTvStartTimeContent.getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        startTimePickerDialog.updateTime(hourOfDay, minute);

                                        int tempYear = startTimeCalendar.get(Calendar.YEAR);
                                        int tempMonth = startTimeCalendar.get(Calendar.MONTH);
                                        int tempDay = startTimeCalendar.get(Calendar.DATE);

                                        // Shown with slashes and zero-padded parts: month index 0
                                        // shows as 01, and hour 9 with minute 5 shows as 09:05.
                                        mTvStartTimeContent.setText(tempYear + "/" + formatTime((tempMonth + 1)) + "/" + formatTime(tempDay) + " " + formatTime(hourOfDay) + ":" + formatTime(minute));

                                        // Hour and minute must be stored before
                                        // calculatorEndTimeContent runs, since it reads
                                        // startTimeCalendar.
                                        startTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        startTimeCalendar.set(Calendar.MINUTE, minute);
                                        //开始时间变化，计算结束时间
                                        calculatorEndTimeContent();
                                    }
                                }, startTimeCalendar.get(Calendar.HOUR_OF_DAY), startTimeCalendar.get(Calendar.MINUTE), true);
                            }
                            startTimePickerDialog.show();
                        }
                    }, startTimeCalendar == null ? calendar.get(Calendar.YEAR) : startTimeCalendar.get(Calendar.YEAR), startTimeCalendar == null ? calendar.get(Calendar.MONTH) : startTimeCalendar.get(Calendar.MONTH), startTimeCalendar == null ? calendar.get(Calendar.DAY_OF_MONTH) : startTimeCalendar.get(Calendar.DAY_OF_MONTH));
                    startDatePickerDialog.show();
                }
            });

            mLlEndTime = (LinearLayout) mView.findViewById(R.id.linear_end_time);
            mTvEndTimeTitle = (TextView) mView.findViewById(R.id.tv_end_time_title);
            mTvEndTimeIsImportant = (TextView) mView.findViewById(R.id.tv_end_time_is_important);
            mTvEndTimeContent = (TextView) mView.findViewById(R.id.tv_end_time_content);

            mLlEndTime.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {

                    mTvEndTimeContent.requestFocus();

                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }

                    // Same chain as the start row, but it ends in calculatorStartTimeContent,
                    // which can move the end forward or fill in a missing start.
                    endDatePickerDialog = new DatePickerDialog(mTvEndTimeContent.getContext(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                            // The first end pick creates the calendar at the current time, giving
                            // the time dialog its default hour and minute.
                            if (endTimeCalendar == null) {
                                endTimeCalendar = Calendar.getInstance();
                            }
                            endDatePickerDialog.getDatePicker().init(year, monthOfYear, dayOfMonth, null);
                            endTimeCalendar.set(year, monthOfYear, dayOfMonth);

                            if (endTimePickerDialog == null) {
                                endTimePickerDialog = new TimePickerDialog(mTvEndTimeContent.getContext(), new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                        endTimePickerDialog.updateTime(hourOfDay, minute);

                                        int tempYear = endTimeCalendar.get(Calendar.YEAR);
                                        int tempMonth = endTimeCalendar.get(Calendar.MONTH);
                                        int tempDay = endTimeCalendar.get(Calendar.DATE);

                                        mTvEndTimeContent.setText(tempYear + "/" + formatTime((tempMonth + 1)) + "/" + formatTime(tempDay) + " " + formatTime(hourOfDay) + ":" + formatTime(minute));

                                        // Stored before calculatorStartTimeContent, which compares
                                        // the two calendars.
                                        endTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        endTimeCalendar.set(Calendar.MINUTE, minute);
                                        //结束时间变化，计算开始时间
                                        calculatorStartTimeContent();
                                    }
                                }, endTimeCalendar.get(Calendar.HOUR_OF_DAY), endTimeCalendar.get(Calendar.MINUTE), true);
                            }
                            endTimePickerDialog.show();
                        }
                    }, endTimeCalendar == null ? calendar.get(Calendar.YEAR) : endTimeCalendar.get(Calendar.YEAR), endTimeCalendar == null ? calendar.get(Calendar.MONTH) : endTimeCalendar.get(Calendar.MONTH), endTimeCalendar == null ? calendar.get(Calendar.DAY_OF_MONTH) : endTimeCalendar.get(Calendar.DAY_OF_MONTH));

                    // Only the date is limited. With a start at 14:00, the end can still be picked
                    // as 10:00 on the same day, and calculatorStartTimeContent then moves the end
                    // up to 14:00.
                    if (startTimeCalendar != null) {
                        DatePicker datePicker = endDatePickerDialog.getDatePicker();
                        datePicker.setMinDate((startTimeCalendar.getTimeInMillis()));
                    }
                    endDatePickerDialog.show();
                }
            });

            mLlIntervalTime = (LinearLayout) mView.findViewById(R.id.linear_interval_time);
            mTvIntervalTimeTitle = (TextView) mView.findViewById(R.id.tv_interval_time_title);
            mTvIntervalTimeIsImportant = (TextView) mView.findViewById(R.id.tv_interval_time_is_important);
            mEtIntervalDayContent = (EditText) mView.findViewById(R.id.et_edit_text_interval_day_content);
            mTvIntervalTimeDay = (TextView) mView.findViewById(R.id.tv_interval_time_day);

            mTvHint = (TextView) mView.findViewById(R.id.tv_hint);
            setHintVisibility(isShow);

            // The type code picks the duration title. For codes 1 to 3 it also sets a hint that
            // explains the duration in days as hours worked over an 8-hour workday, for example
            // 4/8 = 0.5. Codes 4 and others set no hint text here.
            switch (aprovalType) {
                case 1:
                    mTvIntervalTimeTitle.setText("加班时长");
                    mTvHint.setText("请按实际情况填写时长。例：上班时长8小时，加班4小时，则时长为 4/8=0.5天。");
                    break;
                case 2:
                    mTvIntervalTimeTitle.setText("出差时长");
                    mTvHint.setText("请按实际情况填写时长。例：上班时长8小时，出差4小时，则时长为 4/8=0.5天。");
                    break;
                case 3:
                    mTvIntervalTimeTitle.setText("外出时长");
                    mTvHint.setText("请按实际情况填写时长。例：上班时长8小时，外出4小时，则时长为 4/8=0.5天。");
                    break;
                case 4:
                    mTvIntervalTimeTitle.setText("销假时长");
                    break;
                default:
                    mTvIntervalTimeTitle.setText("请假时长");
                    break;
            }

            // Any new text clears an error mark on the field.
            mTvStartTimeContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mTvStartTimeContent.setError(null);
                }
            });
            mTvEndTimeContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mTvEndTimeContent.setError(null);
                }
            });

            mEtIntervalDayContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trims the typed text with formatDay. When that changes it, setText re-enters
                    // this listener with the trimmed text, which stops once formatDay returns it
                    // unchanged, and the cursor moves to the end. Typing 1234 gives 123, and
                    // pasting 0.12345 gives 0.123.
                    String day = formatDay(s.toString());
                    if (!s.toString().equals(day)) {
                        mEtIntervalDayContent.setText(day);
                        mEtIntervalDayContent.setSelection(day.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mEtIntervalDayContent.setError(null);
                }
            });

            // On losing focus, non-empty text is rounded or padded to three decimals: 12. becomes
            // 12.000 and 0.5 becomes 0.500. That text passes through formatDay unchanged, since it
            // has exactly three digits after the dot.
            mEtIntervalDayContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // 失去焦点时格式化为三位小数
                    if ( !hasFocus ) {
                        String strPrice = mEtIntervalDayContent.getText().toString();
                        if (!Utils.isNullString(strPrice)) {
                            double price = Double.parseDouble(strPrice);
                            DecimalFormat decimalFormat = new DecimalFormat("#0.000");
                            strPrice = decimalFormat.format(price);
                        }
                        // Text is set only when it differs, which avoids an extra pass through the
                        // text listener.
                        if (!mEtIntervalDayContent.getText().toString().equals(strPrice)) {
                            mEtIntervalDayContent.setText(strPrice);
                        }
                    }
                }
            });
        }
        return mView;
    }

    /**
     * Set from the constructor; when false, checkValid accepts anything.
     */
    private boolean isRequire;
    /**
     * Remembered so that getView can apply a visibility chosen before the view exists.
     */
    private boolean isShow = true;

    /**
     * Trims duration text toward three integer digits and three decimals. A leading dot gets a 0
     * in front and is cut to five characters, so .12345 becomes 0.123. Without a dot, text over
     * three characters is cut to three and reformatted as a whole number, dropping leading zeros:
     * 0075 becomes 007, then 7. Empty text passes through unchanged.
     */
    private String formatDay(String content) {
        if (content.startsWith(".")) {
            content = "0" + content;
            if (content.length() > 5) {
                content = content.substring(0, 5);
            }
        } else {
            int dotIndex = content.indexOf(".");
            if (dotIndex < 0) {
                if (content.length() > 3) {
                    content = content.substring(0, 3);
                }

                if (!Utils.isNullString(content)) {
                    double price = Double.parseDouble(content);
                    DecimalFormat decimalFormat = new DecimalFormat("#0");
                    content = decimalFormat.format(price);
                }
            } else {
                // With more than three digits after the dot, the number is formatted to at most
                // four decimals and then cut just past the third decimal. For example, 1.2345
                // stays 1.2345 and is then cut to 1.234.
                int length = content.length();
                if (length - dotIndex > 4) {
                    double price = Double.parseDouble(content);
                    DecimalFormat decimalFormat = new DecimalFormat("#0.000#");
                    content = decimalFormat.format(price);
                    int indexFirst = dotIndex + 4 > content.length() ? content.length() : dotIndex + 4;
                    content = content.substring(0, indexFirst);
                }

                // More than three digits before the dot keeps only the last three: 1234.5 becomes
                // 234.5.
                if (dotIndex > 3) {
                    content = content.substring(dotIndex - 3, content.length());
                }
            }
        }
        return content;
    }

    /**
     * Runs after an end time is picked, so endTimeCalendar is expected to be set. An empty start
     * is filled with the end minus two hours: end 10:00 gives start 08:00, and end 01:00 gives
     * start 23:00 the day before. When the start is filled but not before the end, the end is set
     * equal to the start, not two hours after it.
     */
    private void calculatorStartTimeContent() {

        if (startTimeCalendar == null) {
            startTimeCalendar = Calendar.getInstance();
        }

        if (Utils.isNullString(mTvStartTimeContent.getText().toString())) {

            //如果开始时间未填写，默认从结束时间计算
            startTimeCalendar.setTimeInMillis(endTimeCalendar.getTimeInMillis() - TIME_HOUR * 2 * 1000);

            int tempYear = startTimeCalendar.get(Calendar.YEAR);
            int tempMonth = startTimeCalendar.get(Calendar.MONTH);
            int tempDay = startTimeCalendar.get(Calendar.DATE);
            int tempHourOfDay = startTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int tempMinute = startTimeCalendar.get(Calendar.MINUTE);
            // Shown in the same slash format as a picked time.
            mTvStartTimeContent.setText(tempYear + "/" + formatTime((tempMonth + 1)) + "/" + formatTime(tempDay) + " " + formatTime(tempHourOfDay) + ":" + formatTime(tempMinute));
        } else {
            //结束时间不晚于开始时间时，调整结束时间
            if (startTimeCalendar.getTimeInMillis() >= endTimeCalendar.getTimeInMillis()) {
                endTimeCalendar.setTimeInMillis(startTimeCalendar.getTimeInMillis());

                int tempYear = endTimeCalendar.get(Calendar.YEAR);
                int tempMonth = endTimeCalendar.get(Calendar.MONTH);
                int tempDay = endTimeCalendar.get(Calendar.DATE);
                int tempHourOfDay = endTimeCalendar.get(Calendar.HOUR_OF_DAY);
                int tempMinute = endTimeCalendar.get(Calendar.MINUTE);
                mTvEndTimeContent.setText(tempYear + "/" + formatTime((tempMonth + 1)) + "/" + formatTime(tempDay) + " " + formatTime(tempHourOfDay) + ":" + formatTime(tempMinute));
            }
        }
    }

    /**
     * Runs after a start time is picked, so startTimeCalendar is expected to be set. An empty end,
     * or one not after the start, becomes the start plus two hours: start 09:30 gives end 11:30,
     * and start 23:00 gives end 01:00 the next day. An end at exactly the start time is also
     * moved, while a filled end that is already later stays as it is.
     */
    private void calculatorEndTimeContent() {

        if (endTimeCalendar == null) {
            endTimeCalendar = Calendar.getInstance();
        }

        if (Utils.isNullString(mTvEndTimeContent.getText().toString())) {

            //如果结束时间未填写，默认从开始时间计算
            endTimeCalendar.setTimeInMillis(startTimeCalendar.getTimeInMillis() + TIME_HOUR * 2 * 1000);

            int tempYear = endTimeCalendar.get(Calendar.YEAR);
            int tempMonth = endTimeCalendar.get(Calendar.MONTH);
            int tempDay = endTimeCalendar.get(Calendar.DATE);
            int tempHourOfDay = endTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int tempMinute = endTimeCalendar.get(Calendar.MINUTE);
            mTvEndTimeContent.setText(tempYear + "/" + formatTime((tempMonth + 1)) + "/" + formatTime(tempDay) + " " + formatTime(tempHourOfDay) + ":" + formatTime(tempMinute));
        } else {
            //结束时间不晚于开始时间时，调整结束时间
            if (startTimeCalendar.getTimeInMillis() >= endTimeCalendar.getTimeInMillis()) {
                endTimeCalendar.setTimeInMillis(startTimeCalendar.getTimeInMillis() + TIME_HOUR * 2 * 1000);

                int tempYear = endTimeCalendar.get(Calendar.YEAR);
                int tempMonth = endTimeCalendar.get(Calendar.MONTH);
                int tempDay = endTimeCalendar.get(Calendar.DATE);
                int tempHourOfDay = endTimeCalendar.get(Calendar.HOUR_OF_DAY);
                int tempMinute = endTimeCalendar.get(Calendar.MINUTE);
                mTvEndTimeContent.setText(tempYear + "/" + formatTime((tempMonth + 1)) + "/" + formatTime(tempDay) + " " + formatTime(tempHourOfDay) + ":" + formatTime(tempMinute));
            }
        }

    }

    /**
     * Pads to two digits for display: 7 becomes 07, 12 stays 12.
     */
    public static String formatTime(int time) {
        return time > 9 ? time + "" : "0" + time;
    }

    /**
     * Checks run only when the field is required. Start, end and duration must be non-blank,
     * checked in that order, and a toast with the first missing title followed by its required
     * text is shown. The duration must then parse to more than zero. The times are checked on
     * their text, not on the calendars. When not required, it returns true with no checks, even
     * for a typed zero.
     */
    @Override
    public boolean checkValid() {

        if (isRequire) {
            if (TextUtils.isEmpty(mTvStartTimeContent.getText().toString().trim())) {
                ToastManager.showToastShort(TaltevoApp.getContext(), mTvStartTimeTitle.getText() + "必填");
                return false;
            }

            if (TextUtils.isEmpty(mTvEndTimeContent.getText().toString().trim())) {
                ToastManager.showToastShort(TaltevoApp.getContext(), mTvEndTimeTitle.getText() + "必填");
                return false;
            }

            if (TextUtils.isEmpty(mEtIntervalDayContent.getText().toString().trim())) {
                ToastManager.showToastShort(TaltevoApp.getContext(), mTvIntervalTimeTitle.getText() + "必填");
                return false;
            }

            // A duration of 0.000, left by the focus formatting, is caught here as not above zero.
            Double item = Double.valueOf(mEtIntervalDayContent.getText().toString().trim());
            if (item <= 0) {
                ToastManager.showToastShort(TaltevoApp.getContext(), mTvIntervalTimeTitle.getText() + "不能为0");
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean isEmpty() {

        boolean isEmptyStartTimeContent = Utils.isNullString(mTvStartTimeContent.getText().toString());

        boolean isEmptyEndTimeContent = Utils.isNullString(mTvEndTimeContent.getText().toString());

        boolean isEmptyIntervalDayContent = Utils.isNullString(mEtIntervalDayContent.getText().toString());

        // The field counts as empty when it is hidden, whatever it holds, or when all three texts
        // are empty. mView must already exist, since it is read directly.
        return mView.getVisibility() != View.VISIBLE ||
                (isEmptyStartTimeContent && isEmptyEndTimeContent && isEmptyIntervalDayContent);
    }

    @Override
    public void useDraft(String uri, SparseArray<String> sparseArray) {

    }

    @Override
    public void saveDraft(String uri, SparseArray<String> sparseArray) {

    }

    /**
     * Builds the submitted JSON from the calendars rather than the visible text, so times go out
     * as yyyy-MM-dd HH:mm and an unset calendar as an empty string. An empty duration is sent as
     * null, otherwise as its parsed double, e.g. 0.500 becomes 0.5. The value class follows the
     * type code, with code 4 sent as a leave value.
     */
    @Override
    public String getString() {


        String startTimeContent;
        String endTimeContent;

        if (startTimeCalendar == null) {
            startTimeContent = "";
        } else {
            startTimeContent = DATE_FORMAT.format(startTimeCalendar.getTime());
        }

        if (endTimeCalendar == null) {
            endTimeContent = "";
        } else {
            endTimeContent = DATE_FORMAT.format(endTimeCalendar.getTime());
        }

        String intervalDayContent = mEtIntervalDayContent.getText().toString();
        Double duration;
        if (Utils.isNullString(intervalDayContent)) {
            duration = null;
        }else {
            duration = Double.valueOf(intervalDayContent);
        }

        String value = null;
        switch (aprovalType) {
            case 1:
                PostApprovalFormOverTimeValue postApprovalFormOverTimeValue = new PostApprovalFormOverTimeValue();
                postApprovalFormOverTimeValue.setStartTime(startTimeContent);
                postApprovalFormOverTimeValue.setEndTime(endTimeContent);
                postApprovalFormOverTimeValue.setDuration(duration);
                value = GsonHelper.toJson(postApprovalFormOverTimeValue);
                break;
            case 2:
                PostApprovalFormBusinessTripValue postApprovalFormBusinessTripValue = new PostApprovalFormBusinessTripValue();
                postApprovalFormBusinessTripValue.setStartTime(startTimeContent);
                postApprovalFormBusinessTripValue.setEndTime(endTimeContent);
                postApprovalFormBusinessTripValue.setDuration(duration);
                value = GsonHelper.toJson(postApprovalFormBusinessTripValue);
                break;
            case 3:
                PostApprovalFormGoOutValue postApprovalFormGoOutValue = new PostApprovalFormGoOutValue();
                postApprovalFormGoOutValue.setStartTime(startTimeContent);
                postApprovalFormGoOutValue.setEndTime(endTimeContent);
                postApprovalFormGoOutValue.setDuration(duration);
                value = GsonHelper.toJson(postApprovalFormGoOutValue);
                break;
            default:
                PostApprovalFormAskForLeaveValue postApprovalFormAskForLeaveValue = new PostApprovalFormAskForLeaveValue();
                postApprovalFormAskForLeaveValue.setStartTime(startTimeContent);
                postApprovalFormAskForLeaveValue.setEndTime(endTimeContent);
                postApprovalFormAskForLeaveValue.setDuration(duration);
                value = GsonHelper.toJson(postApprovalFormAskForLeaveValue);
                break;
        }
        return value;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Restores the field from JSON of the type's value class. The stored start and end strings go
     * into the text views as they are, so they show with dashes rather than the slashes of a fresh
     * pick. The same strings are then parsed into the calendars that getString reads.
     */
    public void setText(String text) {

        String startTime = "";
        String endTime = "";

        switch (aprovalType) {
            case 1:

                PostApprovalFormOverTimeValue postApprovalFormOverTimeValue = GsonHelper.fromJson(text, PostApprovalFormOverTimeValue.class);
                startTime = postApprovalFormOverTimeValue.getStartTime();
                endTime = postApprovalFormOverTimeValue.getEndTime();
                mTvStartTimeContent.setText(postApprovalFormOverTimeValue.getStartTime());
                mTvEndTimeContent.setText(postApprovalFormOverTimeValue.getEndTime());
                // The duration shows as String.valueOf of the Double, e.g. 2.0 or 0.5, and setting
                // it runs the formatDay listener, so it is trimmed like typed input.
                mEtIntervalDayContent.setText(postApprovalFormOverTimeValue.getDuration() == null ? "" : String.valueOf(postApprovalFormOverTimeValue.getDuration()));
                break;
            case 2:

                PostApprovalFormBusinessTripValue postApprovalFormBussinessTripValue = GsonHelper.fromJson(text, PostApprovalFormBusinessTripValue.class);
                startTime = postApprovalFormBussinessTripValue.getStartTime();
                endTime = postApprovalFormBussinessTripValue.getEndTime();
                mTvStartTimeContent.setText(postApprovalFormBussinessTripValue.getStartTime());
                mTvEndTimeContent.setText(postApprovalFormBussinessTripValue.getEndTime());
                mEtIntervalDayContent.setText(postApprovalFormBussinessTripValue.getDuration() == null ? "" : String.valueOf(postApprovalFormBussinessTripValue.getDuration()));
                break;
            case 3:

                PostApprovalFormGoOutValue postApprovalFormGoOutValue = GsonHelper.fromJson(text, PostApprovalFormGoOutValue.class);
                startTime = postApprovalFormGoOutValue.getStartTime();
                endTime = postApprovalFormGoOutValue.getEndTime();
                mTvStartTimeContent.setText(postApprovalFormGoOutValue.getStartTime());
                mTvEndTimeContent.setText(postApprovalFormGoOutValue.getEndTime());
                mEtIntervalDayContent.setText(postApprovalFormGoOutValue.getDuration() == null ? "" : String.valueOf(postApprovalFormGoOutValue.getDuration()));
                break;
            default:

                PostApprovalFormAskForLeaveValue postApprovalFormAskForLeaveValue = GsonHelper.fromJson(text, PostApprovalFormAskForLeaveValue.class);
                startTime = postApprovalFormAskForLeaveValue.getStartTime();
                endTime = postApprovalFormAskForLeaveValue.getEndTime();
                mTvStartTimeContent.setText(postApprovalFormAskForLeaveValue.getStartTime());
                mTvEndTimeContent.setText(postApprovalFormAskForLeaveValue.getEndTime());
                mEtIntervalDayContent.setText(postApprovalFormAskForLeaveValue.getDuration() == null ? "" : String.valueOf(postApprovalFormAskForLeaveValue.getDuration()));
                break;
        }

        // Missing calendars start at the current time. A time that fails to parse clears its
        // calendar, so getString sends "" for it.
        if (startTimeCalendar == null) {
            startTimeCalendar = Calendar.getInstance();
        }
        if (endTimeCalendar == null) {
            endTimeCalendar = Calendar.getInstance();
        }

        // Each time is parsed on its own, so a failed start does not stop the end being parsed.
        try {
            Date date = DATE_FORMAT.parse(startTime);
            startTimeCalendar.setTime(date);
        } catch (ParseException e) {
            startTimeCalendar = null;
            e.printStackTrace();
        }
        try {
            Date date1 = DATE_FORMAT.parse(endTime);
            endTimeCalendar.setTime(date1);
        } catch (ParseException e) {
            endTimeCalendar = null;
            e.printStackTrace();
        }
    }

    /**
     * Hidden means GONE, so the hint takes no space. Before getView the value is only stored, and
     * getView applies it when it builds the view.
     */
    public void setHintVisibility(boolean isShow) {
        this.isShow = isShow;
        if (mTvHint != null) {
            if (isShow) {
                mTvHint.setVisibility(View.VISIBLE);
            } else {
                mTvHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the length in characters of the longest trimmed title among the three; 0 when all
     * are blank.
     */
    @Override
    public int getTitleSize() {
        int number=0;

        if (mTvStartTimeTitle.getText().toString().trim().length() > number) {
            number=mTvStartTimeTitle.getText().toString().trim().length();
        }

        if (mTvEndTimeTitle.getText().toString().trim().length() > number) {
            number=mTvEndTimeTitle.getText().toString().trim().length();
        }

        if (mTvIntervalTimeTitle.getText().toString().trim().length() > number) {
            number=mTvIntervalTimeTitle.getText().toString().trim().length();
        }

        return number;
    }

    /**
     * Caps each title at number ems and ends longer text with an ellipsis, so all three titles
     * share one width limit.
     */
    @Override
    public void setTitleSize(int number) {
        mTvStartTimeTitle.setMaxEms(number);
        mTvStartTimeTitle.setEllipsize(TextUtils.TruncateAt.END);

        mTvEndTimeTitle.setMaxEms(number);
        mTvEndTimeTitle.setEllipsize(TextUtils.TruncateAt.END);

        mTvIntervalTimeTitle.setMaxEms(number);
        mTvIntervalTimeTitle.setEllipsize(TextUtils.TruncateAt.END);
    }
}
