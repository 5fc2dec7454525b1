/*
 * Shows a title and a caller-supplied Calendar as separate year, month, day, hour, minute and
 * AM/PM fields. Tapping the date or time row opens a platform picker, and its callback both
 * updates the text and writes the choice into that same Calendar. Cancel and confirm dismiss the
 * dialog and then notify the listener, which can read the result through getCalendar. Static
 * helpers format any Calendar into a date, weekday and zero-padded 12-hour time string.
 */
package com.taltevo.android.sdk.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Implements both picker callbacks itself, so the lazily built pickers report straight back into
 * this dialog.
 */
public class DateTimePickerDialog extends Dialog implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    private TextView mTvTitle;

    private LinearLayout mLlDate;
    private TextView mTvYear;
    private TextView mTvMonth;
    private TextView mTvDay;

    private LinearLayout mLlTime;
    private TextView mTvHour;
    private TextView mTvMinute;
    private TextView mTvMeridiem;

    private TextView mBtnCancel;
    private TextView mBtnConfirm;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private Context mContext;
    private FragmentActivity mActivity;
    private OnConfirmClickedListener mListener;
    /**
     * The caller's Calendar object, used as given; the picker callbacks change it in place, so
     * edits stay in it even when the user then cancels.
     */
    private Calendar mCalendar;

    public interface OnConfirmClickedListener{
        public void onConfirmClicked();
        public void onCancelClicked();
    }

    public DateTimePickerDialog(Context context, OnConfirmClickedListener listener,String title, Calendar calendar) {
        super(context);
        mContext = context;
        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity)context;
        mListener = listener;
        mCalendar = calendar;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        lp.dimAmount = 0f;

        Window window = getWindow();
        // Android requires requestFeature before any content is added, so this has to precede
        // setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        onWindowAttributesChanged(lp);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_date_time_picker);
        initView();
        initListener();
        // Must run after initView and after mCalendar is assigned, since it writes the calendar's
        // fields into those views.
        initData(title);
    }


    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.dialog_date_time_picker_tv_title);
        mLlDate = (LinearLayout) findViewById(R.id.dialog_date_time_picker_ll_date);

        mTvYear = (TextView) findViewById(R.id.dialog_date_time_picker_tv_year);
        mTvMonth = (TextView) findViewById(R.id.dialog_date_time_picker_tv_mouth);
        mTvDay = (TextView) findViewById(R.id.dialog_date_time_picker_tv_day);

        mLlTime = (LinearLayout) findViewById(R.id.dialog_date_time_picker_ll_time);
        mTvHour = (TextView) findViewById(R.id.dialog_date_time_picker_tv_hour);
        mTvMinute = (TextView) findViewById(R.id.dialog_date_time_picker_tv_minute);
        mTvMeridiem = (TextView) findViewById(R.id.dialog_date_time_picker_tv_meridiem);

        mBtnCancel = (TextView) findViewById(R.id.dialog_date_time_picker_btn_cancel);
        mBtnConfirm = (TextView) findViewById(R.id.dialog_date_time_picker_btn_confirm);
    }

    private void initListener() {
        mLlDate.setOnClickListener(mMildClickListener);
        mLlTime.setOnClickListener(mMildClickListener);
        mBtnCancel.setOnClickListener(mMildClickListener);
        mBtnConfirm.setOnClickListener(mMildClickListener);
    }

    private void initData(String title) {
        mTvTitle.setText(title);
        mTvYear.setText(String.valueOf(mCalendar.get(Calendar.YEAR)));
        // Calendar.MONTH counts from 0, so January (0) is shown as "1".
        mTvMonth.setText(String.valueOf(mCalendar.get(Calendar.MONTH) + 1));
        mTvDay.setText(String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH)));

        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Hours 12..23 display as 12, 1..11 with PM, and 0..11 as 12, 1..11 with AM. For example,
        // 15 shows "3" PM.
        if (hour >= 12) {
            mTvHour.setText(String.valueOf(to12Hour(hour)));
            mTvMeridiem.setText(mContext.getString(R.string.PM));
        }else{
            mTvHour.setText(String.valueOf(to12Hour(hour)));
            mTvMeridiem.setText(mContext.getString(R.string.AM));
        }
        // Minutes are not padded here, so 5 shows as "5", unlike getDateAndTimeString, which gives
        // "05".
        mTvMinute.setText(String.valueOf(mCalendar.get(Calendar.MINUTE)));

    }

    public Calendar getCalendar(){
        return mCalendar;
    }

    /**
     * Returns "" for a null calendar; otherwise it returns the date string, a space, the weekday
     * name and then the time string. Both formats come from string resources. For example, 15:05
     * fills the time format with the PM string, "03" and "05".
     */
    public static String getDateAndTimeString(Context context, Calendar mCalendar){
        if(mCalendar == null){
            return "";
        }
        String dateStr = String.format(context.getString(R.string.forum_activity_date_format),mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+1,mCalendar.get(Calendar.DAY_OF_MONTH));

        String timeStr;
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 12) {
            timeStr = String.format(context.getString(R.string.forum_activity_time_format),context.getString(R.string.PM),addZeroBeforeNum(to12Hour(hour)),addZeroBeforeNum(mCalendar.get(Calendar.MINUTE)));

        }else{
            timeStr = String.format(context.getString(R.string.forum_activity_time_format),context.getString(R.string.AM),addZeroBeforeNum(to12Hour(hour)),addZeroBeforeNum(mCalendar.get(Calendar.MINUTE)));
        }

        return dateStr + " " + getWeekOfDay(mCalendar) + timeStr;
    }

    /**
     * Pads single digits with a leading zero, e.g. 7 gives "07" while 12 stays "12".
     */
    public static String addZeroBeforeNum(int num) {
        if (num < 10)
            return "0" + num;
        else
            return String.valueOf(num);
    }

    /**
     * The hour on a 12-hour clock: 0 and 12 give 12, 13..23 give 1..11.
     */
    private static int to12Hour(int h) {
        return h % 12 == 0 ? 12 : h % 12;
    }

    /**
     * 返回给定日历对应的星期名称。
     */
    public static String getWeekOfDay(Calendar cal) {
        String week = "";
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                week = "周日";
                break;
            case Calendar.MONDAY:
                week = "周一";
                break;
            case Calendar.TUESDAY:
                week = "周二";
                break;
            case Calendar.WEDNESDAY:
                week = "周三";
                break;
            case Calendar.THURSDAY:
                week = "周四";
                break;
            case Calendar.FRIDAY:
                week = "周五";
                break;
            case Calendar.SATURDAY:
                week = "周六";
                break;
        }
        return week;
    }


    /**
     * The current year from a China-locale calendar, used as the earliest year the date picker
     * allows.
     */
    public static int getYear() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        return c.get(Calendar.YEAR);
    }

    private void showDatePicker(){
        // Built once, seeded from mCalendar at first opening; later openings reuse the same
        // picker, which keeps its own last selection.
        if(datePickerDialog == null){
            datePickerDialog = new DatePickerDialog(mContext,this,mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
            Calendar minDate = Calendar.getInstance(Locale.CHINA);
            // Earliest date is January 1 of the current year, with the time-of-day fields left as
            // the current time.
            minDate.set(getYear(), Calendar.JANUARY, 1);
            Calendar maxDate = Calendar.getInstance(Locale.CHINA);
            maxDate.set(2030, Calendar.DECEMBER, 1, 0, 0, 0);
            // Sets December 1, 2030 at 00:00:00 and then moves to that month's actual last day, so
            // the latest date is December 31, 2030.
            maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        // Skips show() when the picker is already up, so a second tap does not stack it again.
        if(!datePickerDialog.isShowing()){
            datePickerDialog.show();
        }

    }

    private void showTimePicker(){
        if(timePickerDialog == null){
            // The last argument asks for a 24-hour picker even though the dialog's own fields show
            // 12-hour time.
            timePickerDialog = new TimePickerDialog(mContext,this,mCalendar.get(Calendar.HOUR_OF_DAY),mCalendar.get(Calendar.MINUTE),true);
        }
        if(!timePickerDialog.isShowing()){
            timePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (hourOfDay >= 12) {
            mTvHour.setText(String.valueOf(to12Hour(hourOfDay)));
            mTvMeridiem.setText(mContext.getString(R.string.PM));
        }else{
            mTvHour.setText(String.valueOf(to12Hour(hourOfDay)));
            mTvMeridiem.setText(mContext.getString(R.string.AM));
        }
        mTvMinute.setText(String.valueOf(minute));
        // This Calendar.set overload changes only the fields it takes, so seconds and milliseconds
        // stay as they were.
        mCalendar.set(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH),hourOfDay,minute);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        mTvYear.setText(String.valueOf(year));
        mTvMonth.setText(String.valueOf(month+1));
        mTvDay.setText(String.valueOf(day));
        // Keeps the hour and minute already in the calendar, so picking a date does not reset the
        // time.
        mCalendar.set(year,month,day,mCalendar.get(Calendar.HOUR_OF_DAY),mCalendar.get(Calendar.MINUTE));
    }



    /**
     * Repeat taps on the same view within the throttle gap are dropped. Cancel and confirm dismiss
     * before notifying, and mListener is dereferenced without a check, so the listener passed in
     * must not be null.
     */
    private MildClickListener mMildClickListener = new MildClickListener(){

        @Override
        public void onMildClick(View v) {
            if(v.getId() == R.id.dialog_date_time_picker_ll_date){
                showDatePicker();
            }else if(v.getId() == R.id.dialog_date_time_picker_ll_time){
                showTimePicker();
            }else if(v.getId() == R.id.dialog_date_time_picker_btn_cancel){
                DateTimePickerDialog.this.dismiss();
                mListener.onCancelClicked();
            }else if(v.getId() == R.id.dialog_date_time_picker_btn_confirm){
                DateTimePickerDialog.this.dismiss();
                mListener.onConfirmClicked();
            }
        }

    };
}
