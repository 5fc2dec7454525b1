/*
 * Shows a read-only form field for one abnormal punch record: the record's date, its punch
 * direction and its rule time. It also turns those values into a JSON value object for submission.
 * Callers must pass all four values through the setters before the first getView call, because the
 * views get their text only when the layout is first inflated; later setter calls do not change
 * what is shown. getString reads the shown text back rather than the raw fields, so getView must
 * have run first. Drafts are not kept and checkValid always passes.
 */
package com.taltevo.android.editor;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.oa.punch.utils.PunchUtils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.general_approval.PostApprovalFormAbnormalPunchValue;
import com.taltevo.rest.techpark.punch.PunchType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditPunchException extends EditView {

    public static final String KEY_PUNCH_INTERVAL_NO = "punch_interval_no";
    public static final String KEY_PUNCH_RULE_TIME = "punch_rule_time";
    public static final String KEY_PUNCH_EXCEPTION_DATE = "punch_exception_date";
    public static final String KEY_PUNCH_TYPE = "punch_type";

    /**
     * The pattern yields a four-digit year, a two-digit month and a two-digit day joined by
     * hyphens; the instance is static and shared by every field of this class.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.CHINA);

    private ViewGroup mView;
    private LinearLayout mLlExceptionDate;
    private TextView mTvExceptionStatusTitle;
    private TextView mTvExceptionStatusIsImportant;
    private TextView mTvExceptionStatusDate;

    private LinearLayout mLlExceptionInterval;
    private TextView mTvExceptionIntervalTitle;
    private TextView mTvExceptionIntervalIsImportant;
    private TextView mTvExceptionIntervalPunchType;
    private TextView mTvExceptionIntervalPunchRuleTime;

    private String tag;

    /**
     * These four values come only from the setters below; getView copies them into the views once,
     * and getString reads back the interval number and punch type.
     */
    private long mExceptionDate;
    private long mPunchRuleTime;
    private PunchType mPunchType;
    private int mPunchIntervalNo;

    public EditPunchException(String tag, String tagName) {
        super(tagName);
        this.tag = tag;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        // The layout is inflated once and cached, so every later call returns the same view with
        // the text set on that first pass.
        if (mView == null) {
            mView = (ViewGroup) inflater.inflate(R.layout.topic_editer_punch_exception, root , false);

            mLlExceptionDate = (LinearLayout) mView.findViewById(R.id.linear_exception_date);
            mTvExceptionStatusTitle = (TextView) mView.findViewById(R.id.tv_exception_status_title);
            mTvExceptionStatusIsImportant = (TextView) mView.findViewById(R.id.tv_exception_status_is_important);
            mTvExceptionStatusDate = (TextView) mView.findViewById(R.id.tv_exception_status_date);

            mLlExceptionInterval = (LinearLayout) mView.findViewById(R.id.linear_exception_interval);
            mTvExceptionIntervalTitle = (TextView) mView.findViewById(R.id.tv_exception_interval_title);
            mTvExceptionIntervalIsImportant = (TextView) mView.findViewById(R.id.tv_exception_interval_is_important);
            mTvExceptionIntervalPunchType = (TextView) mView.findViewById(R.id.tv_exception_interval_punch_type);
            mTvExceptionIntervalPunchRuleTime = (TextView) mView.findViewById(R.id.tv_exception_interval_punch_rule_time);

            // The date is read as epoch milliseconds; if setExceptionDate was never called, the
            // default of 0 is formatted as the epoch day.
            mTvExceptionStatusDate.setText(DATE_FORMAT.format(new Date(mExceptionDate)));
            mTvExceptionIntervalPunchType.setText(getPunchTypeString(mPunchType));
            mTvExceptionIntervalPunchRuleTime.setText(PunchUtils.getPreHHMMByMillisecond(mPunchRuleTime));
        }
        return mView;
    }

    /**
     * Maps ON_DUTY and OFF_DUTY to their display labels; a null type or any other value yields an
     * empty string, so the label view is simply left blank.
     */
    private String getPunchTypeString(PunchType punchType) {
        if (punchType != null) {
            switch (punchType) {
                case ON_DUTY:
                    return "上班";
                case OFF_DUTY:
                    return "下班";
                default:
                    break;
            }
        }
        return "";
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> sparseArray) {

    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> sparseArray) {

    }

    /**
     * The abnormal item is the punch type label and the rule time joined by one space. mPunchType
     * must be non-null at this point, because getCode is called on it directly, unlike the
     * null-tolerant label lookup.
     */
    @Override
    public String getString() {
        PostApprovalFormAbnormalPunchValue postApprovalFormAbnormalPunchValue = new PostApprovalFormAbnormalPunchValue();
        postApprovalFormAbnormalPunchValue.setAbnormalDate(mTvExceptionStatusDate.getText().toString());
        postApprovalFormAbnormalPunchValue.setAbnormalItem(mTvExceptionIntervalPunchType.getText().toString() + " " + mTvExceptionIntervalPunchRuleTime.getText().toString());
        postApprovalFormAbnormalPunchValue.setPunchIntervalNo(mPunchIntervalNo);
        postApprovalFormAbnormalPunchValue.setPunchType(mPunchType.getCode());
        return GsonHelper.toJson(postApprovalFormAbnormalPunchValue);
    }

    public String getTag() {
        return tag;
    }

    public void setText(String content) {

    }

    /**
     * Returns the longer trimmed length of the two titles so a caller can align fields; for
     * example, titles of 4 and 6 characters give 6, and two blank titles give 0.
     */
    @Override
    public int getTitleSize() {
        int mStatusTitleLen = mTvExceptionStatusTitle.getText().toString().trim().length();
        int mIntervalTitleLen = mTvExceptionIntervalTitle.getText().toString().trim().length();

        int titleSize = 0;
        if(mStatusTitleLen > titleSize){
            titleSize = mStatusTitleLen;
        }
        if(mIntervalTitleLen > titleSize){
            titleSize = mIntervalTitleLen;
        }
        return titleSize;
    }

    /**
     * Caps both titles at the same width in ems and cuts overflow with a trailing ellipsis; the
     * views must already exist from getView.
     */
    @Override
    public void setTitleSize(int titleSize) {
        mTvExceptionStatusTitle.setMaxEms(titleSize);
        mTvExceptionStatusTitle.setEllipsize(TextUtils.TruncateAt.END);

        mTvExceptionIntervalTitle.setMaxEms(titleSize);
        mTvExceptionIntervalTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setExceptionDate(long exceptionDate) {
        mExceptionDate = exceptionDate;
    }

    public void setPunchRuleTime(long punchRuleTime) {
        mPunchRuleTime = punchRuleTime;
    }

    public void setPunchType(PunchType punchType) {
        mPunchType = punchType;
    }

    public void setPunchIntervalNo(int punchIntervalNo) {
        mPunchIntervalNo = punchIntervalNo;
    }
}
