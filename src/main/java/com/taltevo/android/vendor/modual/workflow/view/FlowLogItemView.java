/*
 * Renders one workflow node as an inflated row: the node name, an optional postscript label, and
 * one log line per event. Each log line shows content and time, and when the event has a subject
 * or an evaluation it becomes a tap target that opens the matching screen. The constructor
 * inflates the layout, looks up the child views, then binds the DTO; that order is required
 * because bindData writes into the looked-up views. The owning list calls the showContent and
 * hideContent variants to open or collapse the log container or pick single rows in it, and calls
 * hideLine and setCircleColor to style the row.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.vendor.modual.workflow.EvaluateTaskActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseDetailActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.android.vendor.modual.workflow.PostscriptDetailActivity;
import com.taltevo.rest.flow.FlowEventLogDTO;
import com.taltevo.rest.flow.FlowNodeLogDTO;

import java.util.List;

public class FlowLogItemView {

    private static final String TAG = FlowLogItemView.class.getSimpleName();

    private Activity mActivity;
    private View mView;

    private TextView mFlowCaseSection;
    private TextView mFlowCasePostscript;

    private View mLine;
    private View mCircle;
    private LinearLayout mLogContainer;

    private Long mFlowCaseId;
    private String mFlowUserType;
    private FlowNodeLogDTO mFlowNodeLogDTO;

    public FlowLogItemView(Activity activity, FlowNodeLogDTO dto, Long flowCaseId, String flowUserType) {
        mActivity = activity;
        mFlowNodeLogDTO = dto;
        mFlowCaseId = flowCaseId;
        mFlowUserType = flowUserType;

        // Inflated with no parent, so the caller attaches the row later through getView.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.item_case_log, null);
        init();

        bindData(dto);
    }

    private void init() {
        initView();
        initLinstener();
        initData();
    }

    private void initView() {
        mFlowCaseSection = (TextView) mView.findViewById(R.id.flow_case_section);
        mFlowCasePostscript = (TextView) mView.findViewById(R.id.flow_case_postscript);
        mLogContainer = (LinearLayout) mView.findViewById(R.id.log_item);
        mCircle = mView.findViewById(R.id.circle_big);
        mLine = mView.findViewById(R.id.line);

    }

    private void initLinstener() {
        mFlowCasePostscript.setOnClickListener(mMildClickListener);
    }

    private void initData() {

    }

    public void bindData(FlowNodeLogDTO dto) {

        // A null DTO leaves whatever the views already show.
        if (null == dto) {
            return;
        }
        mFlowCaseSection.setText(dto.getNodeName());

        Byte allowComment = dto.getAllowComment();
        // A null or zero allowComment sets the postscript label to GONE, so it takes no space.
        if (null != allowComment && allowComment > 0) {
            mFlowCasePostscript.setVisibility(View.VISIBLE);
        } else {
            mFlowCasePostscript.setVisibility(View.GONE);
        }

        List<FlowEventLogDTO> logs = dto.getLogs();
        // With no logs the method returns before clearing mLogContainer, so rows from an earlier
        // bind stay in place.
        if (null == logs) {
            return;
        }
        int size = logs.size();
        mLogContainer.removeAllViews();
        for (int i = 0; i < size; i++) {

            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_flow_log_section, null);
            TextView tv = (TextView) view.findViewById(R.id.content);
            TextView time = (TextView) view.findViewById(R.id.time);

            final FlowEventLogDTO flowEventLogDTO = logs.get(i);
            tv.setText(flowEventLogDTO.getLogContent());

            // A missing create time is passed to the formatter as 0; when the formatter returns an
            // empty string, the time view is removed from the layout.
            long timeLong = null == flowEventLogDTO.getCreateTime() ? 0 : flowEventLogDTO.getCreateTime().getTime();

            String timeStr = DateUtils.getTimeWithOutYearAndMillis(timeLong);

            if (TextUtils.isEmpty(timeStr)) {
                time.setVisibility(View.GONE);
            } else {
                time.setText(timeStr);
            }

            mLogContainer.addView(view);

            final Long subjectId = flowEventLogDTO.getSubjectId();
            final Byte isEvaluate = flowEventLogDTO.getIsEvaluate();

            View img = view.findViewById(R.id.img_right);

            // && binds tighter than ||, so the row is clickable when either the subject id or the
            // evaluate flag is positive; the arrow image follows the same test.
            if (null != subjectId && subjectId > 0 || null != isEvaluate && isEvaluate > 0) {

                img.setVisibility(View.VISIBLE);
                view.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        // The evaluate flag takes priority over the subject id, so a row with both
                        // opens the evaluation screen.
                        if (null != isEvaluate && isEvaluate > 0){
                            // Base info is read only from the two detail activities; under any
                            // other host activity, null is passed on.
                            Bundle baseInfo = null;
                            if (mActivity instanceof FlowCaseDetailActivity){
                                FlowCaseDetailActivity activity =  ((FlowCaseDetailActivity)mActivity);
                                baseInfo = activity.getBaseInfo();
                            }else if(mActivity instanceof FlowCaseSimpleDetailActivity){
                                FlowCaseSimpleDetailActivity activity =  (FlowCaseSimpleDetailActivity)mActivity;
                                baseInfo = activity.getBaseInfo();
                            }

                            EvaluateTaskActivity.actionActivity(mActivity, flowEventLogDTO.getFlowCaseId(), baseInfo);
                        }else{
                            PostscriptDetailActivity.actionActivity(mActivity, subjectId);
                        }
                    }
                });

            } else {
                img.setVisibility(View.GONE);
            }
        }

    }

    public View getView() {
        return mView;
    }

    /**
     * Collapses only the container and leaves each row's own visibility as it was; a later
     * showContent() resets all rows to visible.
     */
    public void hideContent() {

        if (mLogContainer.getVisibility() != View.GONE) {
            mLogContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the container with every row visible, then hides the rows at the given positions,
     * skipping positions at or past the row count. Example: with four rows and args 1 and 5, rows
     * 0, 2 and 3 stay visible and 5 is ignored.
     */
    public void hideContent(int... args) {
        mLogContainer.setVisibility(View.VISIBLE);

        int childCount = mLogContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = mLogContainer.getChildAt(i);

            int visibility = item.getVisibility();
            if (visibility != View.VISIBLE) {
                item.setVisibility(View.VISIBLE);
            }
        }

        int length = args.length;
        for (int i = 0; i < length; i++) {

            int position = args[i];
            if (position < childCount) {
                View item = mLogContainer.getChildAt(position);

                int visibility = item.getVisibility();
                if (visibility != View.GONE) {
                    item.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rows are made visible before the container, so a row hidden by a position-based call does
     * not stay hidden.
     */
    public void showContent() {
        int childCount = mLogContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = mLogContainer.getChildAt(i);

            if (item.getVisibility() != View.VISIBLE) {
                item.setVisibility(View.VISIBLE);
            }
        }
        mLogContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Works the other way round from hideContent(int...): every row is hidden first, then only the
     * listed positions are shown, and the container is visible even if no position matches.
     * Example: with three rows and args 2, only row 2 shows.
     */
    public void showContent(int... args) {
        mLogContainer.setVisibility(View.VISIBLE);

        int childCount = mLogContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = mLogContainer.getChildAt(i);

            if (item.getVisibility() != View.GONE) {
                item.setVisibility(View.GONE);
            }
        }

        int length = args.length;
        for (int i = 0; i < length; i++) {

            int position = args[i];
            if (position < childCount) {
                View item = mLogContainer.getChildAt(position);

                int visibility = item.getVisibility();
                if (visibility != View.VISIBLE) {
                    item.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean isCurrentNodeId() {
        // A null flag counts as not current; the owning list uses this to keep the current node
        // open while collapsing the rest.
        Byte isCurrentNode = mFlowNodeLogDTO.getIsCurrentNode();
        return null != isCurrentNode && isCurrentNode > 0;
    }

    public void hideLine() {
        mLine.setVisibility(View.GONE);
    }

    public void showLine() {
        mLine.setVisibility(View.VISIBLE);
    }

    public void setCircleColor(int color) {
        // mutate() gives this row its own copy of the background state, so recoloring one circle
        // does not recolor other views that use the same drawable resource. The background must be
        // a GradientDrawable or the cast fails.
        GradientDrawable myGrad = (GradientDrawable) mCircle.getBackground().mutate();
        myGrad.setColor(color);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                default:
                    return;
            }
        }
    };
}
