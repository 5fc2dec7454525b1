/*
 * Builds a vertical list of lane rows for a workflow case from FlowLaneLogDTO records, and keeps
 * each row's FlowLaneLogItemView so its log content can later be shown or hidden in bulk.
 * setLogNode fills the container. It creates the container through getView if needed, or otherwise
 * clears the old rows and the list, so it can be called again with fresh data. For each lane it
 * derives a FlowLaneLogItemView.NodeType from the lane's flags and position, opens content only on
 * the current lane, and hides the head line on the first row and the line on the last. showContent
 * and hideContent then walk the stored rows in list order.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.taltevo.rest.flow.FlowLaneLogDTO;

import java.util.ArrayList;
import java.util.List;

public class FlowLaneLogView {

    private static final String TAG = FlowLogView.class.getSimpleName();
    private Activity mActivity;
    private ArrayList<FlowLaneLogItemView> mFlowLogItemViewList = new ArrayList<>();//快速查找各个node

    private LinearLayout mView;

    private long mFlowCaseId;

    private int mPrePosition;
    // 当前用户是 管理员/处理人/相关人
    private String mFlowUserType;

    private Integer mItem;

    public FlowLaneLogView(Activity activity, Long flowCaseId, String flowUserType) {
        mActivity = activity;
        // A null case id is stored as -1, so the primitive field always holds a value to pass to
        // every row.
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
    public void setLogNode(List<FlowLaneLogDTO> nodes) {

        if (null == mView) {//如果不存在自创建一个
            getView();
        } else {//如果存在清空旧的节点
            mView.removeAllViews();
            mFlowLogItemViewList.clear();
        }

        // nodes must not be null, because size() is called on it directly; an empty list leaves
        // the container empty.
        int nodesSize = nodes.size();

        // Becomes true once a lane flagged current has been processed, so only lanes after it get
        // NOT_YET; the current lane itself is typed before the flag flips.
        boolean afterCurrentNode = false;
        for (int i = 0; i < nodesSize; i++) {

            FlowLaneLogDTO flowNodeLogDTO = nodes.get(i);
            // Missing flags count as 0, so a lane with no flags set falls through to the
            // position-based cases.
            byte isCurrentLane = flowNodeLogDTO.getIsCurrentLane() == null ? 0 : flowNodeLogDTO.getIsCurrentLane();
            byte isRejectLane = flowNodeLogDTO.getIsRejectLane() == null ? 0 : flowNodeLogDTO.getIsRejectLane();
            byte isAbsortLane = flowNodeLogDTO.getIsAbsortLane() == null ? 0 : flowNodeLogDTO.getIsAbsortLane();

            FlowLaneLogItemView.NodeType nodeType;
            // Reject wins over abort, and both win over position. Example with four plain lanes
            // and index 2 current: 0 START, 1 PASSED, 2 CURRENT, 3 NOT_YET. If index 3 is current
            // instead, it is the last lane and becomes PASSED, so every lane after START is
            // PASSED.
            if(isRejectLane == 1){
                nodeType = FlowLaneLogItemView.NodeType.REJECTED;
            }else if (isAbsortLane == 1) {
                nodeType = FlowLaneLogItemView.NodeType.TERMINATED;
            } else if (i == 0) {
                nodeType = FlowLaneLogItemView.NodeType.START;
            } else {

                if (afterCurrentNode) {
                    nodeType = FlowLaneLogItemView.NodeType.NOT_YET;
                } else {
                    nodeType = FlowLaneLogItemView.NodeType.PASSED;
                }

                if (1 == isCurrentLane) {
                    if (i == (nodesSize - 1)) {
                        nodeType = FlowLaneLogItemView.NodeType.PASSED;
                    } else {
                        nodeType = FlowLaneLogItemView.NodeType.CURRENT;
                    }
                }
            }

            FlowLaneLogItemView flowLogItemView = new FlowLaneLogItemView(mActivity, flowNodeLogDTO, mFlowCaseId, mFlowUserType, nodeType);//构造节点信息


            Byte isCurrentNode = flowNodeLogDTO.getIsCurrentLane();
            // This is checked apart from the node type, so a rejected, terminated or first lane
            // flagged current still flips afterCurrentNode and shows its content.
            if (null != isCurrentNode && isCurrentNode > 0) {//如果is_node_node =1,这个节点是当前节点。 流程节点小工具截到当前显示就行

                afterCurrentNode = true;
                flowLogItemView.showContent();

            } else {
                flowLogItemView.hideContent();
            }

            if (i == 0) {
                flowLogItemView.hiddenHeadLine();
            } else {
                flowLogItemView.showHeadLine();
            }

            View view = flowLogItemView.getView();//获取节点view
            mView.addView(view);

            // The last row has no row after it, so its line is hidden once the view is added.
            if (i == nodesSize - 1) {
                flowLogItemView.hideLine();
            }

            mFlowLogItemViewList.add(flowLogItemView);//节点view存到集合，为了方便点击事件 显示/隐藏日志
        }
    }

    public void showContent() {
        int size = mFlowLogItemViewList.size();//节点数

        for (int i = 0; i < size; i++) {
            FlowLaneLogItemView flowLogItemView = mFlowLogItemViewList.get(i);

            flowLogItemView.showContent();
        }
    }

    public void hideContent() {
        int size = mFlowLogItemViewList.size();

        for (int i = 0; i < size; i++) {
            FlowLaneLogItemView flowLogItemView = mFlowLogItemViewList.get(i);

            // Rows that report themselves as current keep their content open, and every other row
            // is collapsed.
            if (flowLogItemView.isCurrentNodeId()) {
                flowLogItemView.showContent();
            } else {
                flowLogItemView.hideContent();
            }
        }

        if (null != mItem) {
            FlowLaneLogItemView preFliv = mFlowLogItemViewList.get(mPrePosition);
            preFliv.showContent(mItem);

        }
    }
}
