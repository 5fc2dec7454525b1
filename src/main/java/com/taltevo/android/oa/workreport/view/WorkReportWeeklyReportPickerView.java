/*
 * Shows a bottom-anchored popup with one wheel of Monday-to-Sunday week labels and converts the
 * selection into that week's first and last instant. The entry at index i is the week containing
 * mCurrentTimeMillis minus (todayPosition - i) weeks. The constructor builds and scroll-driven
 * extension all keep that mapping. Prepending shifts todayPosition by 20 so existing indices stay
 * correct. factoryWeekDate and the two time getters share mCalendar, whose first day of week is
 * set to Monday.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkReportWeeklyReportPickerView {

    private static final String TAG = "WorkReportDailyReportPickerView";

    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mView;

    private LinearLayout mLinearContainer;
    private RelativeLayout mRelativeTitleContainer;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private Picker mPickerWeek;

    private OnPositiveClickListener mOnPositiveClickListener;

    /**
     * This is 7 × 86,400,000 ms, a fixed step rather than a calendar week. Each result is then
     * snapped to Monday.
     */
    private static final long ONE_WEEK = 604800000L;
    private static final long ONE_DAY = 86400000L;
    private static final SimpleDateFormat YYYYMD = new SimpleDateFormat("yyyy年M月d日");
    private static final SimpleDateFormat MD = new SimpleDateFormat("M月d日");

    private Calendar mCalendar;
    private List<String> mWeekList = new ArrayList<>();
    /**
     * Index of the current week in mWeekList; it grows by 20 on every prepend so the index-to-week
     * mapping still holds.
     */
    private int todayPosition;

    public WorkReportWeeklyReportPickerView(Context context) {
        mCalendar = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK to MONDAY resolves inside the week
        // that holds the time. A Sunday therefore moves back six days, not forward one.
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        this.mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_workreport_weekly_report_picker, null, false);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, StaticUtils.dpToPixel(260));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        mLinearContainer = (LinearLayout) mView.findViewById(R.id.linear_container);
        mRelativeTitleContainer = (RelativeLayout) mView.findViewById(R.id.relative_title_container);
        mTvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        mTvConfirm = (TextView) mView.findViewById(R.id.tv_confirm);
        mPickerWeek = (Picker) mView.findViewById(R.id.picker_week);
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
                    mOnPositiveClickListener.onClick("", "", "");
                }
                hide();
            }
        });

        mPickerWeek.setOnPositionChangeListener(new Picker.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int oldPosition, int newPosition) {
                if (oldPosition - newPosition > 0) {
                    if (newPosition <= 20) {
                        // The new position is taken before insertion, because every existing entry
                        // moves up by 20.
                        int position = mPickerWeek.getPosition()+20;
                        // todayPosition is raised before the loop so the formula gives the new
                        // indices 0..19 their weeks. Each add at index 0 pushes earlier inserts
                        // down, which leaves index k with the week for i = k.
                        todayPosition += 20;
                        for (int i=19; i>=0; i--) {
                            mWeekList.add(0, factoryWeekDate(mCurrentTimeMillis - ONE_WEEK*(todayPosition - i)));
                        }
                        mPickerWeek.setPosition(position);
                        mPickerWeek.setData(mWeekList);
                    }
                } else {
                    if (newPosition >= mWeekList.size() - 20) {
                        // The appended entries take indices size..size+19. With 81 entries and
                        // todayPosition 50, these are 31 to 50 weeks ahead.
                        int position = mWeekList.size();
                        int last= position+19;
                        for (int i=19; i>=0; i--) {
                            mWeekList.add(factoryWeekDate(mCurrentTimeMillis - ONE_WEEK*(todayPosition - (last - i))));
                        }
                        mPickerWeek.setData(mWeekList);
                    }
                }
            }
        });

        // Fixed once here as the anchor for every index-to-time conversion. The scroll listener
        // above uses it only after the user scrolls, by which point it is set.
        mCurrentTimeMillis = System.currentTimeMillis();
        todayPosition = 50;
        // This builds 81 weeks, 50 before the current one and 30 after, with the current week at
        // index 50.
        for (int i=0; i<=80; i++) {
            mWeekList.add(factoryWeekDate(mCurrentTimeMillis - ONE_WEEK*(todayPosition - i)));
        }

        mPickerWeek.setPosition(todayPosition);
        mPickerWeek.setData(mWeekList);

    }

    /**
     * Builds a label such as "2024年3月4日～3月10日". The week runs from Monday to Sunday, whatever
     * the locale's first day of week. This reuses mCalendar, which the time getters overwrite
     * completely.
     */
    public String factoryWeekDate(long timeMillis) {
        mCalendar.setTimeInMillis(timeMillis);
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(YYYYMD.format(mCalendar.getTime()));
        stringBuffer.append("～");
        // Six days after Monday is Sunday, even across a month or year boundary. The end label
        // leaves out the year.
        mCalendar.add(Calendar.DAY_OF_MONTH, 6);
        stringBuffer.append(MD.format(mCalendar.getTime()));
        return stringBuffer.toString();
    }

    public void show(View v) {
        if (!isShow()) {
            int displayHeight = StaticUtils.getDisplayHeight();
            int toolbarHeight = v.getHeight();

            int[] xy = new int[2];
            v.getLocationOnScreen(xy);
            int x = xy[0];
            int y = xy[1];
            // Same bottom-alignment offset as in the monthly picker, tied to the 260dp popup
            // height.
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

    /**
     * This is the anchor time shared with the scroll listener. The same millisecond mapping is
     * recomputed from the wheel position, not parsed from the label.
     */
    private final long mCurrentTimeMillis;
    public long getTimeMillis() {
        int position = mPickerWeek.getPosition();
        // Position 48 with todayPosition 50 gives a time two weeks before the anchor, which is
        // then snapped to that week's Monday at 00:00:00.000.
        long timeMillis = mCurrentTimeMillis-ONE_WEEK*(todayPosition-position);
        mCalendar.setTimeInMillis(timeMillis);
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return mCalendar.getTimeInMillis();
    }

    public long getLastTimeMillis() {
        int position = mPickerWeek.getPosition();
        long timeMillis = mCurrentTimeMillis-ONE_WEEK*(todayPosition-position);
        mCalendar.setTimeInMillis(timeMillis);
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Moves from Monday to Sunday, so the result is the week's last millisecond, 23:59:59.999.
        mCalendar.add(Calendar.DAY_OF_MONTH, 6);
        mCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 59);
        mCalendar.set(Calendar.MILLISECOND, 999);
        return mCalendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        return mWeekList.get(mPickerWeek.getPosition());
    }

    /**
     * The confirm handler passes three empty strings to this callback.
     */
    public interface OnPositiveClickListener {
        void onClick(String itemOne, String itemTwo, String itemThree);
    }


}
