/*
 * Builds a vertical list of workflow node rows from FlowNodeLogDTO records, one FlowLogItemView
 * each, and keeps the rows in order so their log content can be shown or hidden together.
 * setLogNode reuses the container and clears the old rows, so it can be called again with fresh
 * data. Nodes up to and including the first node flagged current get one circle color and later
 * nodes another; only current nodes keep their log open.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.rest.flow.FlowNodeLogDTO;

import java.util.ArrayList;
import java.util.List;

public class FlowLogView {

    private static final String TAG = FlowLogView.class.getSimpleName();
    private Activity mActivity;
    private ArrayList<FlowLogItemView> mFlowLogItemViewList = new ArrayList<>();//快速查找各个node

    private LinearLayout mView;

    private long mFlowCaseId;

    private int mPrePosition;
    // 当前用户是 管理员/处理人/相关人
    private String mFlowUserType;

    private Integer mItem;

    public FlowLogView(Activity activity, Long flowCaseId, String flowUserType) {
        mActivity = activity;
        // A null case id becomes -1 before it is handed to each row.
        mFlowCaseId = flowCaseId == null ? -1 : flowCaseId;
        mFlowUserType = flowUserType;
    }

    public View getView() {
        if (null == mView) {
            mView = new LinearLayout(mActivity);
            mView.setOrientation(LinearLayout.VERTICAL);
        }
        return mView;
    }

    /**
     * 显示工作流节点日志
     *
     * @param nodes 工作流节点日志
     */
    public void setLogNode(List<FlowNodeLogDTO> nodes) {

        if (null == mView) {//如果不存在自创建一个
            getView();
        } else {//如果存在清空旧的节点
            mView.removeAllViews();
            mFlowLogItemViewList.clear();
        }

        // nodes must not be null, because size() is called on it directly; an empty list leaves
        // the container empty.
        int nodesSize = nodes.size();

        boolean afterCurrentNode = false;
        for (int i = 0; i < nodesSize; i++) {

            FlowNodeLogDTO flowNodeLogDTO = nodes.get(i);
            FlowLogItemView flowLogItemView = new FlowLogItemView(mActivity, flowNodeLogDTO, mFlowCaseId, mFlowUserType);//构造节点信息

            // afterCurrentNode is set only after this color is applied, so the current node still
            // gets the reached color. Example with three nodes and index 1 current: nodes 0 and 1
            // use sdk_color_062, and node 2 uses sdk_color_003.
            if (afterCurrentNode) {//如果是当前节点之后的点
                //将圆圈颜色改为 没有到达的色
                flowLogItemView.setCircleColor(mActivity.getResources().getColor(R.color.sdk_color_003));

            } else {//如果是当前节点之前的点
                //圆圈颜色 已经到达的颜色
                flowLogItemView.setCircleColor(mActivity.getResources().getColor(R.color.sdk_color_062));
            }

            Byte isCurrentNode = flowNodeLogDTO.getIsCurrentNode();
            if (null != isCurrentNode && isCurrentNode > 0) {//如果is_node_node =1,这个节点是当前节点。 流程节点小工具截到当前显示就行

                afterCurrentNode = true;
                flowLogItemView.showContent();

            } else {
                flowLogItemView.hideContent();
            }

            View view = flowLogItemView.getView();//获取节点view
            mView.addView(view);

            // Only the last row's connecting line is hidden.
            if (i == nodesSize - 1) {
                flowLogItemView.hideLine();
            }

            mFlowLogItemViewList.add(flowLogItemView);//节点view存到集合，为了方便点击事件 显示/隐藏日志
        }
    }

    public void showContent() {
        int size = mFlowLogItemViewList.size();//节点数

        for (int i = 0; i < size; i++) {
            FlowLogItemView flowLogItemView = mFlowLogItemViewList.get(i);

            flowLogItemView.showContent();
        }
    }

    public void hideContent() {
        int size = mFlowLogItemViewList.size();

        for (int i = 0; i < size; i++) {
            FlowLogItemView flowLogItemView = mFlowLogItemViewList.get(i);

            // isCurrentNodeId reads the same flag setLogNode used, so collapsing returns the rows
            // to the open and closed state setLogNode left them in.
            if (flowLogItemView.isCurrentNodeId()) {
                flowLogItemView.showContent();
            } else {
                flowLogItemView.hideContent();
            }
        }

        if (null != mItem) {
            FlowLogItemView preFliv = mFlowLogItemViewList.get(mPrePosition);
            preFliv.showContent(mItem);

        }
    }
}
