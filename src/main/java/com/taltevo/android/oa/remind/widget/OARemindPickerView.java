/*
 * Shows a bottom popup for picking a reminder date. The constructor places the inflated layout in
 * a focusable PopupWindow 260dp tall. It then fills two parallel lists, local-midnight timestamps
 * and their formatted labels, from 50 days before today to 30 days after. The picker is given
 * those labels at position 50, which is today. Scrolling near either end of the list prepends or
 * appends 20 more days, and the lists are kept index-aligned so that confirm can read mDateList at
 * the picker's position. Confirm and cancel each notify the listener and then dismiss the popup.
 */
package com.taltevo.android.oa.remind.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.oa.remind.utils.OARemindDateUtil;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.Picker;
import com.taltevo.android.tools.StaticUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OARemindPickerView {

    @SuppressWarnings("unused")
    private static final String TAG = OARemindPickerView.class.getSimpleName();

    private Context mContext;
    private View mView;

    private PopupWindow mPopupWindow;
    private LinearLayout mLlOaScheduleContainer;
    private RelativeLayout mRlOaScheduleTitleContainer;
    private TextView mTvOaScheduleCancel;
    private TextView mTvOaScheduleConfirm;
    private Picker mPickerOaScheduleDate;

    private OnOARemindPickerListener mOARemindSelectedListener;

    private static final long ONE_DAY = 86400000L; // 一天 86400000 毫秒

    /**
     * Parallel lists: index i in both always refers to the same day, and every insert goes through
     * the paired helpers below.
     */
    private List<Long> mDateList = new ArrayList<Long>();
    private List<String> mDateStringList = new ArrayList<String>();

    /**
     * Today at 00:00:00.000 in the default time zone, computed once in the constructor.
     */
    private final long mTodayTimeInMillis;

    public OARemindPickerView(Context context) {
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_remind_date_picker, null);

        // The 260dp height must match the offset arithmetic in show(), which uses the same value.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, StaticUtils.dpToPixel(260));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        mLlOaScheduleContainer = (LinearLayout) mView.findViewById(R.id.linear_oa_schedule_container);
        mRlOaScheduleTitleContainer = (RelativeLayout) mView.findViewById(R.id.relative_oa_schedule_title_container);
        mTvOaScheduleCancel = (TextView) mView.findViewById(R.id.tv_oa_schedule_cancel);
        mTvOaScheduleConfirm = (TextView) mView.findViewById(R.id.tv_oa_schedule_confirm);
        mPickerOaScheduleDate = (Picker) mView.findViewById(R.id.picker_oa_schedule_date);
        mPickerOaScheduleDate.setPickerClickable(true);

        // Cancel reports a removal rather than a selection, then dismisses the popup.
        mTvOaScheduleCancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (null != mOARemindSelectedListener) {
                    mOARemindSelectedListener.onOARemindPickerRemoveSelected();
                }
                hide();
            }
        });
        mTvOaScheduleConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (null != mOARemindSelectedListener) {
                    // The same picker position indexes mDateList, so the date passed is the chosen
                    // day's midnight timestamp.
                    mOARemindSelectedListener.onOARemindPickerSelected(mPickerOaScheduleDate.getPosition(), mDateList.get(mPickerOaScheduleDate.getPosition()));
                }
                hide();
            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mTodayTimeInMillis = calendar.getTimeInMillis();

        // 前50天 - 后30天
        for (int i = -50; i <= 30; i++) {
            // Each day is computed from today with Calendar.add instead of adding ONE_DAY
            // milliseconds, so days of 23 or 25 hours still land on midnight. For example, i=-50
            // gives index 0, i=0 gives index 50 and i=30 gives index 80, which is 81 entries.
            calendar.setTimeInMillis(mTodayTimeInMillis);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            long date = calendar.getTimeInMillis();
            addDateList(date);
            addDateStringList(date);
        }

        // Index 50 holds today, following the loop above.
        mPickerOaScheduleDate.setPosition(50);
        mPickerOaScheduleDate.setData(mDateStringList);
        mPickerOaScheduleDate.setOnPositionChangeListener(new Picker.OnPositionChangeListener() {
            @Override
            public void onPositionChange(int oldPosition, int newPosition) {
                synchronized (this) {
                    // A smaller new position means the user moved toward earlier dates.
                    if (oldPosition - newPosition > 0) {
                        // 向前滑动, 加载20天之前的数据
                        if (newPosition <= 20) {
                            // Steps back one day at a time from the earliest entry and inserts
                            // each day at index 0, so the list stays in ascending order and gains
                            // 20 earlier days.
                            Long time = mDateList.get(0);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            for (int i = 1; i <= 20; i++) {
                                calendar.add(Calendar.DAY_OF_MONTH, -1);
                                time = calendar.getTimeInMillis();
                                addDateList(0,time);
                                addDateStringList(0, time);
                            }
                            // Every existing entry moved 20 places later. For example, the day at
                            // position 15 is now at 35, so the picker stays on the same day.
                            mPickerOaScheduleDate.setPosition(newPosition + 20);
                            mPickerOaScheduleDate.setData(mDateStringList);
                        }
                    } else {
                        // 向后滑动, 加载20天之后的数据
                        if (newPosition >= mDateList.size() - 20) {
                            // Runs when the position is within the last 20 entries. With 81
                            // entries the threshold is 61. Appending the 20 following days gives
                            // 101 entries and leaves existing indices unchanged, so no position
                            // shift is needed.
                            Long time = mDateList.get(mDateList.size() - 1);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            for (int i = 1; i <= 20; i++) {
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                time = calendar.getTimeInMillis();
                                addDateList(time);
                                addDateStringList(time);
                            }
                            mPickerOaScheduleDate.setData(mDateStringList);
                        }
                    }
                }
            }
        });
    }

    /**
     * Labels come from OARemindDateUtil.formatDateString. Each call must be paired with the
     * matching addDateList call at the same index, or confirm would report the wrong date.
     */
    private void addDateStringList(long date) {
        mDateStringList.add(OARemindDateUtil.formatDateString(date));
    }

    private void addDateStringList(int location, long date) {
        mDateStringList.add(location, OARemindDateUtil.formatDateString(date));
    }

    private void addDateList(long date) {
        mDateList.add(date);
    }

    private void addDateList(int location, long date) {
        mDateList.add(location, date);
    }

    public void show(View anchor) {
        // A second call while the popup is showing is ignored.
        if (isShow()) {
            return;
        }

        final int spaceHeight = StaticUtils.getDisplayHeight();
        final int anchorHeight = anchor.getHeight();
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        final int x = loc[0];
        final int y = loc[1];

        // showAsDropDown offsets from the anchor's bottom edge. Adding display height minus 260dp
        // minus the anchor's top and height puts the popup's bottom at the display bottom. For
        // example, with 1920 px, a 780 px popup, an anchor top of 300 and a height of 100, the
        // offset is 740, and 400 + 740 = 1140 = 1920 - 780.
        mPopupWindow.showAsDropDown(anchor, 0, spaceHeight - StaticUtils.dpToPixel(260) - anchorHeight - y);
    }

    /**
     * Used by both buttons. It dismisses the popup only if it is currently showing.
     */
    private void hide() {
        if (isShow()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShow() {
        return mPopupWindow.isShowing();
    }

    /**
     * The listener may stay null, since both click handlers check it before calling.
     */
    public void setOnOARemindPickerSelectedListener(OnOARemindPickerListener listener) {
        mOARemindSelectedListener = listener;
    }

    /**
     * 完成时回调
     */
    public interface OnOARemindPickerListener {

        /**
         * position indexes the current list, which shifts when earlier days are prepended, so date
         * is the value that stays stable.
         */
        void onOARemindPickerSelected(int position, long date);
        void onOARemindPickerRemoveSelected();
    }
}
