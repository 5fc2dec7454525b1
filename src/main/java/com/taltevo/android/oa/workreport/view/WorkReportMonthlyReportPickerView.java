/*
 * Shows a bottom-anchored popup with a year wheel and a month wheel, and turns the selection into
 * a month's first and last instant. The constructor fills both wheels, sets them to the current
 * year and month, and wires cancel and confirm. It also lets the year wheel grow by 20 years at
 * whichever edge the user scrolls near. The getters read the selected labels by dropping their
 * last character. They then compute times on one shared Calendar, so their results depend on the
 * order of field writes inside each call.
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

public class WorkReportMonthlyReportPickerView {

    private static final String TAG = "WorkReportDailyReportPickerView";

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mView;

    private LinearLayout mLinearContainer;
    private RelativeLayout mRelativeTitleContainer;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private Picker mPickerYear;
    private Picker mPickerMonth;

    private OnPositiveClickListener mOnPositiveClickListener;


    /**
     * Each label is a year number followed by one suffix character. The extension code and getYear
     * strip that last character before parsing, so labels must keep that shape.
     */
    private List<String> mYearList = new ArrayList<>();
    private List<String> mMonthList = new ArrayList<>();

    /**
     * Reused by both time getters, so fields left by one call carry into the next. This is why
     * getLastTimeMillis resets the day first.
     */
    private Calendar mCalendar;

    public WorkReportMonthlyReportPickerView(Context context) {
        this.mContext = context;
        mCalendar = Calendar.getInstance();
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_workreport_monthly_report_picker, null, false);
        // The 260dp height is repeated in show's offset formula, so the two values must change
        // together.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, StaticUtils.dpToPixel(260));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        mLinearContainer = (LinearLayout) mView.findViewById(R.id.linear_container);
        mRelativeTitleContainer = (RelativeLayout) mView.findViewById(R.id.relative_title_container);
        mTvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) mView.findViewById(R.id.tv_confirm);
        mPickerYear = (Picker) mView.findViewById(R.id.picker_year);
        mPickerMonth = (Picker) mView.findViewById(R.id.picker_month);
        mTvCancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                hide();
            }
        });
        mTvConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (null != mOnPositiveClickListener) {
                    // The listener receives no selection data; the selection is read back through
                    // getYear, getMonth and the time getters.
                    mOnPositiveClickListener.onClick("", "", "");
                }
                hide();
            }
        });


        mPickerYear.setOnPositionChangeListener(new Picker.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int oldPosition, int newPosition) {
                // A smaller new position means the wheel moved toward the start of the list.
                if (oldPosition - newPosition > 0) {
                    // Within 20 entries of the top, 20 earlier years are prepended. If the first
                    // label is year F, inserting F-1 through F-20 each at index 0 leaves F-20..F-1
                    // in ascending order.
                    if (newPosition <= 20) {
                        String first = mYearList.get(0);
                        first = first.substring(0, first.length() - 1);
                        Integer firstInt = Integer.valueOf(first);
                        for (int i=1; i<=20; i++) {
                            mYearList.add(0, firstInt - i+"年");
                        }
                        // Every old index moved up by 20, so position 15 becomes 35 to keep the
                        // same year selected.
                        mPickerYear.setPosition(newPosition+20);
                        mPickerYear.setData(mYearList);
                    }
                } else {
                    // Appending at the end shifts no indices, so the position needs no adjustment
                    // here.
                    if (newPosition >= mYearList.size() - 20) {
                        String last = mYearList.get(mYearList.size() - 1);
                        last = last.substring(0, last.length() - 1);
                        Integer lastInt = Integer.valueOf(last);
                        for (int i=1; i<=20; i++) {
                            mYearList.add(lastInt + i+"年");
                        }
                        mPickerYear.setData(mYearList);
                    }
                }
            }
        });

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // This builds 81 labels from Y-50 to Y+30, so index 50 is the current year Y.
        for (int i = -50; i <= 30; i++) {
            mYearList.add((year + i) + "年");
        }
        mPickerYear.setPosition(50);
        mPickerYear.setData(mYearList);

        for (int i = 1; i <= 12; i++) {
            mMonthList.add((i) + "月");
        }
        // Calendar.MONTH is zero-based, which matches the list index: month 1 sits at index 0.
        mPickerMonth.setPosition(c.get(Calendar.MONTH));
        mPickerMonth.setData(mMonthList);

    }

    public void show(View v) {
        if (!isShow()) {
            int displayHeight = StaticUtils.getDisplayHeight();
            int toolbarHeight = v.getHeight();

            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            int x = xy[0];
            int y = xy[1];
            // showAsDropDown places the popup below the anchor's bottom edge, at y plus the
            // anchor's height. Adding this offset moves its top to the display height minus 260dp,
            // so the popup sits at the bottom of the display.
            int yoffset = displayHeight - StaticUtils.dpToPixel(260) - toolbarHeight - y;
            mPopupWindow.showAsDropDown(v, 0, yoffset);
        }
    }

    public void hide() {
        if (isShow()) {
            mPopupWindow.dismiss();
        }
    }

    public void setCancelButtonVisibility(boolean visible) {
        if (visible) {
            mTvCancel.setVisibility(View.VISIBLE);
        } else {
            mTvCancel.setVisibility(View.GONE);
        }
    }

    public boolean isShow() {
        return mPopupWindow.isShowing();
    }

    public void setPositiveText(String text) {
        text = null == text ? "" : text;
        mTvConfirm.setText(text);
    }

    public void setPositiveTextColor(int color) {
        mTvConfirm.setTextColor(color);
    }

    public void setPositiveTextSize(float size) {
        mTvConfirm.setTextSize(size);
    }

    public void setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.mOnPositiveClickListener = onPositiveClickListener;
    }

    public int getYear() {
        int position = mPickerYear.getPosition();
        String yearStr = mYearList.get(position);
        yearStr = yearStr.substring(0, yearStr.length()-1);
        return Integer.valueOf(yearStr);
    }

    /**
     * Returns 1 to 12, parsed from the selected label without its suffix character.
     */
    public int getMonth() {
        String monthStr = mMonthList.get(mPickerMonth.getPosition());
        monthStr = monthStr.substring(0, monthStr.length()-1);
        return Integer.valueOf(monthStr);
    }

    /**
     * Gives the first millisecond of the selected month in the default time zone. For month 3 it
     * writes MONTH 2 and day 1, giving 00:00:00.000 on the first of that month.
     */
    public long getTimeMillis() {
        mCalendar.set(Calendar.YEAR, getYear());
        mCalendar.set(Calendar.MONTH, getMonth() - 1);
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }

    public long getLastTimeMillis() {
        // Reset the day first so a day past the selected month's length does not roll into the next month
        mCalendar.set(Calendar.DAY_OF_MONTH, 1);
        mCalendar.set(Calendar.YEAR, getYear());
        mCalendar.set(Calendar.MONTH, getMonth() - 1);
        // getActualMaximum uses the year and month just written. February of a leap year therefore
        // yields 29, and the result is 23:59:59.999 on that day.
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        mCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 59);
        mCalendar.set(Calendar.MILLISECOND, 999);
        return mCalendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        // This is the year label directly followed by the month label, suffix characters included.
        return mYearList.get(mPickerYear.getPosition()) + mMonthList.get(mPickerMonth.getPosition());
    }

    public interface OnPositiveClickListener {
        void onClick(String itemOne, String itemTwo, String itemThree);
    }
}
