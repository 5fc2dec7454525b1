/*
 * Provides a start and end date pair for the report filter, shown as two buttons that do nothing
 * until setFilterEnable(true). Taps are forwarded to caller listeners. Dates arrive through
 * setStartDate, setEndDate or setValues, each of which keeps start no later than end and restyles
 * the buttons. getValues writes each non-null date as JSON under its own key, and reset clears
 * both dates and returns the buttons to the disabled prompt.
 */
package com.taltevo.android.oa.workreport.view.filter;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

public class WorkReportReportDateFilter implements Filter {

    private static final String TAG = WorkReportReportDateFilter.class.getSimpleName();

    private Context mContext;
    private View mView;

    public static final String KEY_WORKREPORT_REPORT_DATE_START = "workreport_report_date_start";
    public static final String KEY_WORKREPORT_REPORT_DATE_END = "workreport_report_date_end";

    private TextView mTvFilterWorkReportReportDateStart;
    private TextView mTvFilterWorkReportReportDateEnd;

    private WorkReportDate mStartDate;
    private WorkReportDate mEndDate;

    private OnWorkReportStartDateClickListener mOnWorkReportStartDateClickListener;
    private OnWorkReportEndDateClickListener mOnWorkReportEndDateClickListener;

    /**
     * Gates the click callbacks. It is false after construction and after every reset.
     */
    private boolean mIsEnable = false;

    public WorkReportReportDateFilter(Context context) {
        this.mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.filter_workreport_report_date, null);
        mTvFilterWorkReportReportDateStart = mView.findViewById(R.id.tv_filter_workreport_report_date_start);
        mTvFilterWorkReportReportDateStart.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // Taps do nothing while the filter is disabled, even when a listener is set.
                if (mOnWorkReportStartDateClickListener != null && mIsEnable) {
                    //回调点击监听
                    mOnWorkReportStartDateClickListener.onClick(v);
                }
            }
        });
        mTvFilterWorkReportReportDateEnd = mView.findViewById(R.id.tv_filter_workreport_report_date_end);
        mTvFilterWorkReportReportDateEnd.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                if (mOnWorkReportEndDateClickListener != null && mIsEnable) {
                    mOnWorkReportEndDateClickListener.onClick(v);
                }
            }
        });
        // Starts disabled with no dates, so both buttons show the prompt text in the disabled
        // style.
        reset();
    }

    @Override
    public View getFilterView() {
        return mView;
    }

    @Override
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();
        // A date left null adds no key, so an unset range contributes nothing to the popup's
        // merged values.
        if (mStartDate != null) {
            contentValues.put(KEY_WORKREPORT_REPORT_DATE_START, GsonHelper.toJson(mStartDate));
        }
        if (mEndDate != null) {
            contentValues.put(KEY_WORKREPORT_REPORT_DATE_END, GsonHelper.toJson(mEndDate));
        }
        return contentValues;
    }

    @Override
    public void setValues(ContentValues values) {
        String asString1 = values.getAsString(KEY_WORKREPORT_REPORT_DATE_START);
        // An absent or empty key leaves the current date as it is instead of clearing it.
        if (!TextUtils.isEmpty(asString1)) {
            mStartDate = GsonHelper.fromJson(asString1, WorkReportDate.class);
        }
        String asString2 = values.getAsString(KEY_WORKREPORT_REPORT_DATE_END);
        if (!TextUtils.isEmpty(asString2)) {
            mEndDate = GsonHelper.fromJson(asString2, WorkReportDate.class);
        }

        // If only one side is present, it is copied to the other, making a single-day range. If
        // start is after end, end is moved up to start. Example: a start time of 2000 and an end
        // time of 1000 leave both dates equal to the start.
        if (mStartDate == null && mEndDate != null) {
            mStartDate = mEndDate;
        } else if (mStartDate != null && mEndDate == null) {
            mEndDate = mStartDate;
        } else if (mStartDate != null && mEndDate != null) {
            //这里需要校验下
            long startTime = mStartDate.getTime();
            long endTime = mEndDate.getTime();
            if (startTime > endTime) {
                mEndDate = mStartDate;
            }
        }
        // The enable calls first restore the placeholder text and disabled look. The text calls
        // then overwrite a button only where a date exists. mIsEnable itself is not changed here.
        initStartFilterEnable();
        initEndFilterEnable();
        initStartText();
        initEndText();

    }

    private void initStartText() {
        if (mStartDate != null) {
            // A set date switches the button to the enabled colour and background, whatever
            // mIsEnable is.
            mTvFilterWorkReportReportDateStart.setText(mStartDate.getText());
            mTvFilterWorkReportReportDateStart.setTextColor(mView.getResources().getColor(R.color.sdk_color_104));
            mTvFilterWorkReportReportDateStart.setBackgroundResource(R.drawable.shape_workreport_filter_report_date_btn_enable);

        }
    }

    private void initEndText() {
        if (mEndDate != null) {
            mTvFilterWorkReportReportDateEnd.setText(mEndDate.getText());
            mTvFilterWorkReportReportDateEnd.setTextColor(mView.getResources().getColor(R.color.sdk_color_104));
            mTvFilterWorkReportReportDateEnd.setBackgroundResource(R.drawable.shape_workreport_filter_report_date_btn_enable);
        }
    }

    public void setStartDate(WorkReportDate startDate) {
        if (startDate != null) {
            this.mStartDate = startDate;
            // With no end yet, the end mirrors the new start; otherwise a start later than the end
            // drags the end along. Example: an end of 1000 and a new start of 3000 give an end of
            // 3000.
            if (mStartDate != null && mEndDate == null) {
                mEndDate = mStartDate;
            } else {
                long startTime = mStartDate.getTime();
                long endTime = mEndDate.getTime();
                if (startTime > endTime) {
                    mEndDate = mStartDate;
                }
            }
            initStartText();
            initEndText();
        }
    }

    public void setEndDate(WorkReportDate endDate) {
        if (endDate != null) {
            this.mEndDate = endDate;
            // Mirror of setStartDate, except that a new end earlier than the start pulls the start
            // back to it, so the chosen end is kept. Example: a start of 3000 and a new end of
            // 1000 give a start of 1000.
            if (mEndDate != null && mStartDate == null) {
                mStartDate = mEndDate;
            } else {
                long startTime = mStartDate.getTime();
                long endTime = mEndDate.getTime();
                if (startTime > endTime) {
                    mStartDate = mEndDate;
                }
            }
            initStartText();
            initEndText();
        }
    }

    @Override
    public void reset() {
        // Clears mIsEnable before the init calls, so both buttons get the disabled prompt instead
        // of the start and end labels.
        this.mIsEnable = false;
        //开始时间文本
        this.mStartDate = null;
        initStartFilterEnable();
        //结束时间文本
        this.mEndDate = null;
        initEndFilterEnable();
    }

    /**
     * Gson-serialised value held by the filter. text is what the button shows, time is the only
     * field used to order start against end, and lastTime is carried through the JSON unchanged.
     */
    public static class WorkReportDate {
        private String text;
        private long time;
        private long lastTime;

        public WorkReportDate(String text, long time, long lastTime) {
            this.text = text;
            this.time = time;
            this.lastTime = lastTime;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getLastTime() {
            return lastTime;
        }

        public void setLastTime(long lastTime) {
            this.lastTime = lastTime;
        }
    }

    public void setOnWorkReportStartDateClickListener(OnWorkReportStartDateClickListener onWorkReportStartDateClickListener) {

        mOnWorkReportStartDateClickListener = onWorkReportStartDateClickListener;

    }

    public void setOnWorkReportEndDateClickListener(OnWorkReportEndDateClickListener onWorkReportEndDateClickListener) {
        mOnWorkReportEndDateClickListener = onWorkReportEndDateClickListener;

    }

    public interface OnWorkReportStartDateClickListener {
        void onClick(View view);
    }

    public interface OnWorkReportEndDateClickListener {
        void onClick(View view);
    }

    /**
     * 开始时间和结束时间生效与否
     *
     * @param isEnable
     */
    public void setFilterEnable(boolean isEnable) {

        // Only a real change acts. Enabling shows the start and end labels in the disabled style
        // and keeps any stored dates, while disabling goes through reset and discards both dates.
        if (mIsEnable != isEnable) {
            mIsEnable = isEnable;

            if (mIsEnable) {
                initStartFilterEnable();
                initEndFilterEnable();
            } else {
                reset();
            }
        }
    }

    private void initStartFilterEnable() {
        if (mIsEnable) {
            mTvFilterWorkReportReportDateStart.setText("开始");
        } else {
            mTvFilterWorkReportReportDateStart.setText("请选择汇报类型");
        }

        // Both branches use the disabled colour and background; only initStartText switches to the
        // enabled look.
        mTvFilterWorkReportReportDateStart.setTextColor(mView.getResources().getColor(R.color.sdk_color_006));
        mTvFilterWorkReportReportDateStart.setBackgroundResource(R.drawable.shape_workreport_filter_report_date_btn_disable);
    }

    private void initEndFilterEnable() {
        if (mIsEnable) {
            mTvFilterWorkReportReportDateEnd.setText("结束");
        } else {
            mTvFilterWorkReportReportDateEnd.setText("请选择汇报类型");
        }

        mTvFilterWorkReportReportDateEnd.setTextColor(mView.getResources().getColor(R.color.sdk_color_006));
        mTvFilterWorkReportReportDateEnd.setBackgroundResource(R.drawable.shape_workreport_filter_report_date_btn_disable);
    }
}
