/*
 * Renders one lane of a flow case's progress timeline: a section title, a node marker and
 * connecting lines coloured by NodeType, and a list of event log rows inflated from the lane's
 * logs. The constructor stores its arguments, inflates the layout, looks up the child views in
 * init and then binds the DTO, so every other method can assume the views exist. Tapping a log row
 * may open a route URL, an evaluation screen or a postscript detail screen. The show and hide
 * methods let a caller collapse the log list or show only chosen rows by index.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.vendor.modual.workflow.EvaluateTaskActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseDetailActivity;
import com.taltevo.android.vendor.modual.workflow.FlowCaseSimpleDetailActivity;
import com.taltevo.android.vendor.modual.workflow.PostscriptDetailActivity;
import com.taltevo.android.vendor.modual.workflow.model.FlowEventLogRoute;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.flow.FlowEventLogDTO;
import com.taltevo.rest.flow.FlowLaneLogDTO;

import java.util.List;

/**
 * 详情
 */
public class FlowLaneLogItemView{

    private static final String TAG = "FlowLogItemView";
    private View mView;
    private TextView mFlowCaseSection;
    private TextView mFlowCasePostscript;
    private LinearLayout mLogContainer;
    private View mLine;
    private View mCircle;
    private View mHeadLine;
    private Activity mActivity;
    /**
     * Kept after construction so that isCurrentNodeId can read the lane flag later; bindData
     * itself works on its argument.
     */
    private FlowLaneLogDTO mFlowNodeLogDTO;
    private Long mFlowCaseId;
    private String mFlowUserType;

    /*
    * 节点状态
    * */
    public enum NodeType{
        //开始
        START,
        //已通过(实心蓝 线蓝)
        PASSED,
        //正在审批(虚心蓝 线灰)
        CURRENT,
        //未经过
        NOT_YET,
        //未通过
        REJECTED,
        //终止审批
        TERMINATED,
    }
    /**
     * Chosen by the caller and fixed for this view; bindData maps it to the marker icon and the
     * line colours.
     */
    private NodeType mNodeType;
    /**
     * Needs an Activity rather than just a Context, because the row tap handlers start other
     * screens and may call getBaseInfo on it.
     */
    public FlowLaneLogItemView(Activity activity, FlowLaneLogDTO flowNodeLogDTO, Long flowCaseId, String flowUserType, NodeType nodeType){

        this.mActivity = activity;
        this.mFlowNodeLogDTO = flowNodeLogDTO;
        this.mFlowCaseId = flowCaseId;
        this.mFlowUserType = flowUserType;
        this.mNodeType = nodeType;

        //初始
        mView = LayoutInflater.from(mActivity).inflate(R.layout.item_case_log, null);
        // init must run before bindData, because bindData writes to the views that initView looks
        // up.
        init();
        //数据
        bindData(flowNodeLogDTO);

    }

    private void init() {
        initView();
        initLinstener();
        initData();
    }

    private void initView(){
        mFlowCaseSection = (TextView) mView.findViewById(R.id.flow_case_section);
        mFlowCasePostscript = (TextView) mView.findViewById(R.id.flow_case_postscript);
        mLogContainer = (LinearLayout)mView.findViewById(R.id.log_item);

        mCircle = mView.findViewById(R.id.circle_big);
        mLine = mView.findViewById(R.id.line);
        mHeadLine = mView.findViewById(R.id.lineHead);

    }

    private void initLinstener(){
        mFlowCasePostscript.setOnClickListener(mMildClickListener);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.flow_case_postscript:

                    break;

            }
        }
    };


    private void initData(){

    }

    /**
     * Uses INVISIBLE rather than GONE, so the head line still takes up its space in the layout.
     */
    public void hiddenHeadLine(){
        mHeadLine.setVisibility(View.INVISIBLE);
    }
    public void showHeadLine(){
        mHeadLine.setVisibility(View.VISIBLE);
    }

    /**
     * Public and callable again: it re-applies the colours and rebuilds the log rows, clearing the
     * container first so rows are not duplicated. A null DTO is ignored entirely.
     */
    public void bindData(FlowLaneLogDTO flowNodeLogDTO){
        if (flowNodeLogDTO == null) return;
        mFlowCaseSection.setText(flowNodeLogDTO.getLaneName());


        // Each node type sets the marker drawable, the main line, the head line and the title
        // colour. For example, CURRENT draws the main line in sdk_color_002 while its head line
        // stays sdk_color_003, and NOT_YET uses sdk_color_002 for both lines and a different title
        // colour. A null type leaves the layout defaults.
        if (mNodeType == NodeType.START) {
            mCircle.setBackgroundResource(R.drawable.task_management_tracking_start_icon);
            mLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mHeadLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mFlowCaseSection.setTextColor(ContextCompat.getColor(mActivity, R.color.sdk_color_black_light));

        } else if (mNodeType == NodeType.PASSED) {
            mCircle.setBackgroundResource(R.drawable.task_management_tracking_checked_icon);
            mLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mHeadLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mFlowCaseSection.setTextColor(ContextCompat.getColor(mActivity, R.color.sdk_color_black_light));

        } else if (mNodeType == NodeType.CURRENT) {
            mCircle.setBackgroundResource(R.drawable.task_management_tracking_checking_icon);
            mLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_002));
            mHeadLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mFlowCaseSection.setTextColor(ContextCompat.getColor(mActivity, R.color.sdk_color_black_light));

        } else if (mNodeType == NodeType.NOT_YET) {
            mCircle.setBackgroundResource(R.drawable.task_management_tracking_unchecked);
            mLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_002));
            mHeadLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_002));
            mFlowCaseSection.setTextColor(ContextCompat.getColor(mActivity, R.color.sdk_color_106));

        } else if (mNodeType == NodeType.REJECTED) {
            mCircle.setBackgroundResource(R.drawable.task_management_tracking_rejected);
            mLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mHeadLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mFlowCaseSection.setTextColor(ContextCompat.getColor(mActivity, R.color.sdk_color_black_light));

        } else if (mNodeType == NodeType.TERMINATED) {
            mCircle.setBackgroundResource(R.drawable.task_management_tracking_terminated);
            mLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mHeadLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.sdk_color_003));
            mFlowCaseSection.setTextColor(ContextCompat.getColor(mActivity, R.color.sdk_color_black_light));
        }

        List<FlowEventLogDTO> logs = flowNodeLogDTO.getLogs();

        // A null log list leaves the container untouched, including any rows from an earlier bind,
        // while an empty list clears it.
        if (logs != null) {
            int count = logs.size();
            mLogContainer.removeAllViews();
            for (int i = 0; i < count; i++) {
                View logV = LayoutInflater.from(mActivity).inflate(R.layout.item_flow_log_section,null);
                TextView tv = (TextView) logV.findViewById(R.id.content);
                TextView time = (TextView) logV.findViewById(R.id.time);
                View divider = logV.findViewById(R.id.divider);
                // The divider is hidden only under the last row, so three logs show dividers after
                // rows 0 and 1.
                if (i == count-1) {
                    divider.setVisibility(View.GONE);
                }else {
                    divider.setVisibility(View.VISIBLE);
                }
                FlowEventLogDTO flowEventLogDTO = logs.get(i);

                tv.setText(flowEventLogDTO.getLogContent());

                // A missing create time is formatted as epoch 0 rather than skipped; the time view
                // is hidden only when DateUtils returns empty text.
                String strTime = DateUtils.getTimeWithOutYearAndMillis(flowEventLogDTO.getCreateTime() == null ? 0l : flowEventLogDTO.getCreateTime().getTime());
                if (TextUtils.isEmpty(strTime)){
                    time.setVisibility(View.GONE);
                }else {
                    time.setText(strTime);
                }
                // The row is added before its tap behaviour is decided, so it is shown even when
                // no handler is attached.
                mLogContainer.addView(logV);

                Long subjectId = flowEventLogDTO.getSubjectId();
                Byte isEvaluate = flowEventLogDTO.getIsEvaluate();

                View img = logV.findViewById(R.id.img_right);
                String extra = flowEventLogDTO.getExtra();
                // The log's extra JSON takes priority: if it parses to a route, the row opens that
                // route through Router, and continue skips the subject and evaluation handlers
                // below.
                if (extra != null){
                    FlowEventLogRoute flowEventLogRoute = GsonHelper.fromJson(extra, FlowEventLogRoute.class);
                    if (flowEventLogRoute != null && flowEventLogRoute.getRoute() != null){
                        img.setVisibility(View.VISIBLE);
                        final String routeUrl = flowEventLogRoute.getRoute();

                        logV.setOnClickListener(new MildClickListener() {
                            @Override
                            public void onMildClick(View v) {
                                Router.open(mActivity,routeUrl);
                            }
                        });
                        continue;
                    }
                }

                // Otherwise the row is tappable when it has a positive subject id or a positive
                // evaluation flag; for example, subjectId 0 with isEvaluate 1 still shows the
                // right-hand image.
                if ((subjectId != null && subjectId > 0) || (isEvaluate != null && isEvaluate> 0)){
                    img.setVisibility(View.VISIBLE);
                    logV.setOnClickListener(new MildClickListener() {
                        @Override
                        public void onMildClick(View v) {

                            // The evaluation flag wins over the subject id. The base-info bundle
                            // comes from the hosting detail activity; for any other host the cast
                            // throws, the exception is ignored and a null bundle is passed on.
                            if (isEvaluate != null && isEvaluate > 0){
                                Bundle bundle = null;
                                if (mActivity instanceof FlowCaseDetailActivity){
                                    bundle =((FlowCaseDetailActivity)mActivity).getBaseInfo();
                                }else {
                                    try{
                                        bundle =((FlowCaseSimpleDetailActivity)mActivity).getBaseInfo();
                                    }catch (Exception e){}

                                }
                                EvaluateTaskActivity.actionActivity(mActivity,flowEventLogDTO.getFlowCaseId(), bundle);
                            }else {

                                // Reached only with a positive subject id, since the row became
                                // tappable through one of the two conditions and the evaluation
                                // one failed here.
                                PostscriptDetailActivity.actionActivity(mActivity,subjectId);
                            }
                        }
                    });
                }else {
                    img.setVisibility(View.GONE);
                }

            }

        }
    }
    public View getView(){

        return mView;
    }

    /**
     * Hides the whole log container but leaves each row's own visibility alone; a later
     * showContent() resets every row to visible.
     */
    public void hideContent(){
        if (mLogContainer.getVisibility() != View.GONE){
            mLogContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the container with all rows visible except the given indexes, which are set GONE; an
     * index at or beyond the row count is skipped, so with 3 rows hideContent(1, 5) hides only row
     * 1.
     */
    public void hideContent(int ... index){
        mLogContainer.setVisibility(View.VISIBLE);
        int count  = mLogContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = mLogContainer.getChildAt(i);
            int state = child.getVisibility();
            if (state != View.VISIBLE){
                child.setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < index.length; i++) {
            int num = index[i];
            if (num < count){
                View child = mLogContainer.getChildAt(num);
                int state = child.getVisibility();
                if (state != View.GONE){
                    child.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Makes every row visible before showing the container, which undoes any earlier hiding by
     * index.
     */
    public void showContent(){
        int size = mLogContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = mLogContainer.getChildAt(i);
            if (view.getVisibility() != View.VISIBLE)
                view.setVisibility(View.VISIBLE);

        }

        mLogContainer.setVisibility(View.VISIBLE);

    }

    /**
     * The inverse of hideContent(int...): every row is first set GONE, then only the listed
     * in-range indexes are shown, so showContent(0) with 3 rows leaves just the first log visible.
     */
    public void showContent(int... index){

        mLogContainer.setVisibility(View.VISIBLE);
        int count  = mLogContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = mLogContainer.getChildAt(i);
            int state = child.getVisibility();
            if (state != View.GONE){
                child.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < index.length; i++) {
            int num = index[i];
            if (num < count){
                View child = mLogContainer.getChildAt(num);
                int state = child.getVisibility();
                if (state != View.VISIBLE){
                    child.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Reads the lane DTO kept from construction, so it reflects that DTO even if bindData was
     * later called with another one; a null or zero flag means not current.
     */
    public boolean isCurrentNodeId(){
        Byte isCurrentLane = mFlowNodeLogDTO.getIsCurrentLane();
        return isCurrentLane != null && isCurrentLane  > 0;
    }

    /**
     * GONE removes the main line from the layout, unlike hiddenHeadLine, which only makes the head
     * line invisible.
     */
    public void hideLine(){
        mLine.setVisibility(View.GONE);

    }
    public void showLine(){
        mLine.setVisibility(View.VISIBLE);

    }
}
