/*
 * Shows year, month and day wheel pickers in a popup aligned to the bottom of the screen for
 * choosing a date. Each wheel is backed by a list of labels ending in one suffix character, and
 * the getters parse the selected label back to a number by dropping that character. Changing the
 * year or month rebuilds the day list to the chosen month's length. The year list grows by twenty
 * entries whenever the wheel nears either end. The confirm button notifies the listener and hides
 * the popup, and the chosen date is exposed through the getters, including start and end of day in
 * milliseconds.
 */
package com.taltevo.android.oa.workreport.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.Picker;
import com.taltevo.android.tools.StaticUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkReportDailyReportPickerView {
    private static final String TAG = WorkReportDailyReportPickerView.class.getSimpleName();
    private Context mContext;
    private View mView;
    private PopupWindow mPopupWindow;
    private LinearLayout mLinearContainer;
    private RelativeLayout mRelativeTitleContainer;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private Picker mPickerYear;
    private Picker mPickerMonth;
    private Picker mPickerDay;

    /**
     * These label lists are handed to the pickers, so each picker's position indexes directly into
     * its list and the two must stay aligned.
     */
    private List<String> mYearList = new ArrayList<>();
    private List<String> mMonthList = new ArrayList<>();
    private List<String> mDayList = new ArrayList<>();
    /**
     * mCalendar is reused by getTimeMillis and getLastTimeMillis, which overwrite every date and
     * time field before reading it.
     */
    private Calendar mCalendar;

    private OnPositiveClickListener mOnPositiveClickListener;

    public interface OnPositiveClickListener{
        void onClick(String startTime, String endTime, String fileName);
    }

    public WorkReportDailyReportPickerView(Context context){
        this.mContext = context;
        mCalendar = Calendar.getInstance();

        // The popup height is fixed at 260dp, and show uses the same value to place the popup at
        // the bottom of the screen.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_workreport_daily_report_picker, null);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, StaticUtils.dpToPixel(260));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        mLinearContainer = mView.findViewById(R.id.linear_container);
        mRelativeTitleContainer = mView.findViewById(R.id.relative_title_container);
        mTvCancel = mView.findViewById(R.id.tv_cancel);
        mTvConfirm = mView.findViewById(R.id.tv_confirm);
        mPickerYear = mView.findViewById(R.id.picker_year);
        mPickerMonth = mView.findViewById(R.id.picker_month);
        mPickerDay = mView.findViewById(R.id.picker_day);

        mTvCancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                hide();
            }
        });

        mTvConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mOnPositiveClickListener != null) {
                    // The listener receives three empty strings, not the selection.
                    mOnPositiveClickListener.onClick("", "", "");
                }
                hide();
            }
        });

        mPickerYear.setOnPositionChangeListener(new Picker.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int oldPos, int newPos) {

                // A smaller position means scrolling toward earlier years. Within twenty rows of
                // the top, twenty earlier years are prepended and the position is shifted by
                // twenty so the same year stays selected; for example, position 15 becomes 35.
                if (oldPos - newPos > 0) {
                    if (newPos <= 20) {
                        String yearStr = mYearList.get(0);
                        Integer year = Integer.valueOf(yearStr.substring(0, yearStr.length() - 1));
                        for (int i = 1; i <= 20; i++) {
                            mYearList.add(0, year - i + "年");
                        }
                        mPickerYear.setPosition(newPos + 20);
                        mPickerYear.setData(mYearList);
                    }
                } else {
                    // Near the end, twenty later years are appended; appending leaves existing
                    // positions unchanged, so no shift is needed.
                    if (newPos >= mYearList.size() - 20) {
                        String yearStr = mYearList.get(mYearList.size() - 1);
                        Integer year = Integer.valueOf(yearStr.substring(0, yearStr.length() - 1));
                        for (int i = 1; i <= 20; i++) {
                            mYearList.add(year + i + "年");
                        }
                        mPickerYear.setData(mYearList);
                    }
                }
                // February's length depends on the year, so the day list is refreshed after every
                // year move.
                refreshDayList(getYear(), getMonth());
            }
        });

        mPickerMonth.setOnPositionChangeListener(new Picker.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int oldPos, int newPos) {
                // The month is parsed from the label at newPos rather than through getMonth.
                String monthStr = mMonthList.get(newPos);
                Integer month = Integer.valueOf(monthStr.substring(0, monthStr.length() - 1));
                refreshDayList(getYear(), month);
            }
        });

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // This builds eighty-one years, fifty before the current year and thirty after, so
        // position 50 is the current year.
        for (int i = -50; i <= 30; i++) {
            mYearList.add((currentYear + i) + "年");
        }
        mPickerYear.setPosition(50);
        mPickerYear.setData(mYearList);

        for (int i = 1; i <= 12; i++) {
            mMonthList.add(i + "月");
        }
        // Calendar.MONTH is zero-based, which matches the index of the month label in mMonthList.
        mPickerMonth.setPosition(calendar.get(Calendar.MONTH));
        mPickerMonth.setData(mMonthList);

        int latestDayOfMonth = calendar.getActualMaximum(Calendar.DATE);
        for (int i = 1; i <= latestDayOfMonth; i++) {
            mDayList.add(i + "日");
        }
        int currentDay = calendar.get(Calendar.DATE);
        // Day labels start at 1日, so day n sits at position n - 1.
        mPickerDay.setPosition(currentDay - 1);
        mPickerDay.setData(mDayList);
    }

    public void show(View anchor){
        // A second show while the popup is visible is ignored.
        if (isShow()) {
            return;
        }

        int displayHeight = StaticUtils.getDisplayHeight();
        int anchorHeight = anchor.getHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int locationX = location[0];
        int locationY = location[1];
        // showAsDropDown places the popup below the anchor's bottom edge, so this offset moves its
        // top to displayHeight minus the popup height. For example, a 1920 px display, a 780 px
        // popup and an anchor at y 200 with height 100 give an offset of 840, so the top lands at
        // 300 + 840 = 1140, and the bottom meets the screen edge.
        mPopupWindow.showAsDropDown(anchor, 0, displayHeight - StaticUtils.dpToPixel(260) - anchorHeight - locationY);
    }

    public void hide(){
        if (isShow()) {
            mPopupWindow.dismiss();
        }
    }

    public void setCancelButtonVisibility(boolean show){
        if (show) {
            mTvCancel.setVisibility(View.VISIBLE);
        } else {
            mTvCancel.setVisibility(View.GONE);
        }
    }

    public boolean isShow(){
        return mPopupWindow.isShowing();
    }

    public void setPositiveText(String text){
        mTvConfirm.setText(null == text ? "" : text);
    }

    public void setPositiveTextColor(int color){
        mTvConfirm.setTextColor(color);
    }

    public void setPositiveTextSize(float size){
        mTvConfirm.setTextSize(size);
    }

    public void setOnPositiveClickListener(OnPositiveClickListener listener){
        this.mOnPositiveClickListener = listener;
    }

    private void refreshDayList(int year, int month){
        Calendar calendar = Calendar.getInstance();
        // Avoid rolling over into the next month when today's day exceeds the chosen month's length
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int latestDayOfMonth = calendar.getActualMaximum(Calendar.DATE);

        // The list is rebuilt only when the length changes, and the clamp keeps the day valid: day
        // 31 (position 30) moving to a 30-day month becomes position 29, day 30.
        if (latestDayOfMonth != mDayList.size()) {
            mDayList.clear();
            for (int i = 1; i <= latestDayOfMonth; i++) {
                mDayList.add(i + "日");
            }
            mPickerDay.setPosition(mPickerDay.getPosition() >= mDayList.size() ? mDayList.size() - 1 : mPickerDay.getPosition());
            mPickerDay.setData(mDayList);
        }
    }

    /**
     * Each label ends with one suffix character, so dropping it leaves the number; getMonth and
     * getDay parse the same way.
     */
    public int getYear(){
        String yearStr = mYearList.get(mPickerYear.getPosition());
        return Integer.valueOf(yearStr.substring(0, yearStr.length() - 1));
    }

    public int getMonth(){
        String monthStr = mMonthList.get(mPickerMonth.getPosition());
        return Integer.valueOf(monthStr.substring(0, monthStr.length() - 1));
    }

    public int getDay(){
        String dayStr = mDayList.get(mPickerDay.getPosition());
        return Integer.valueOf(dayStr.substring(0, dayStr.length() - 1));
    }

    /**
     * Returns midnight at the start of the selected day in the default time zone, with
     * milliseconds zeroed. getLastTimeMillis returns 23:59:59.999 of the same day, so the two
     * together bound the whole day.
     */
    public long getTimeMillis(){
        mCalendar.set(Calendar.YEAR, getYear());
        mCalendar.set(Calendar.MONTH, getMonth() - 1);
        mCalendar.set(Calendar.DATE, getDay());
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }

    public long getLastTimeMillis(){
        mCalendar.set(Calendar.YEAR, getYear());
        mCalendar.set(Calendar.MONTH, getMonth() - 1);
        mCalendar.set(Calendar.DATE, getDay());
        mCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 59);
        mCalendar.set(Calendar.MILLISECOND, 999);
        return mCalendar.getTimeInMillis();
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Joins the three selected labels with their suffixes, and month and day are not
        // zero-padded.
        sb.append(mYearList.get(mPickerYear.getPosition())).append(mMonthList.get(mPickerMonth.getPosition())).append(mDayList.get(mPickerDay.getPosition()));
        return sb.toString();
    }
}
