/*
 * Handles a workflow button click for a parking case. The case's custom object must parse as a
 * parking card request, the button's step type must be ABSORT_STEP, and the current node type must
 * be SUCCEED. When all three hold, it opens the payment confirm screen for a result and returns 3;
 * in every other case it returns 0 and does nothing.
 */
package com.taltevo.android.vendor.modual.workflow.independent.listener;

import android.text.TextUtils;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.park.model.NodeParam;
import com.taltevo.android.vendor.modual.park.workflow.PaymentConfirmActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.taltevo.rest.flow.FlowCaseBriefDTO;
import com.taltevo.rest.flow.FlowCaseDetailDTOV2;
import com.taltevo.rest.flow.FlowStepType;
import com.taltevo.rest.parking.ParkingCardRequestDTO;

/**
 * desc :APP 端监听(用于接收点击事件),跳转到 PaymentConfirm界面
 */
public class OnApplyProgressDetailsTopWorkflowButtonListener implements BaseOnWorkflowButtonListener {
    /**
     * The result of the payment confirm screen comes back to the activity with this request code.
     */
    private final int REQUEST_CODE = 1;

    /**
     * @param fragmentActivity
     * @param workflowButton
     * @return 3 if handled, else 0
     */
    @Override
    public int onWorkflowButtonClick(BaseFragmentActivity fragmentActivity, FlowButtonDTO workflowButton, Object caseObj) {
        int howDeal = 0;

        //得到自定义值
        String customObject = null;
        String param = null;
        // caseObj must be a FlowCaseBriefDTO or a FlowCaseDetailDTOV2, because any other value is
        // cast to the detail type.
        if(caseObj instanceof FlowCaseBriefDTO){
            customObject = ((FlowCaseBriefDTO) caseObj).getCustomObject();
            param = ((FlowCaseBriefDTO) caseObj).getCurrNodeParams();
        }else {
            customObject = ((FlowCaseDetailDTOV2)caseObj).getCustomObject();
            param = ((FlowCaseDetailDTOV2)caseObj).getCurrNodeParams();
        }

        if (TextUtils.isEmpty(customObject)) {
            return howDeal;
        }
        // The request is parsed before the button is checked; an empty or unparseable custom
        // object ends the method early with 0.
        ParkingCardRequestDTO data = GsonHelper.fromJson(customObject, ParkingCardRequestDTO.class);
        if(data == null){
            return howDeal;
        }

        //接着看 工作流 按钮类型
        if(workflowButton==null || workflowButton.getFlowStepType() == null){
            return howDeal;
        }
        // The step type code is compared without regard to case.
        if(!FlowStepType.ABSORT_STEP.getCode().equalsIgnoreCase(workflowButton.getFlowStepType())){
            return howDeal;
        }

        //接下来是 当前节点类型
        if(param == null){
            return howDeal;
        }

        NodeParam nodeParam = GsonHelper.fromJson(param, NodeParam.class);
        if(nodeParam == null||nodeParam.getNodeType()==null){
            return howDeal;
        }

        // Only a node of type SUCCEED, in any letter case, opens payment; other node types fall
        // through and return 0.
        if (nodeParam.getNodeType().equalsIgnoreCase("SUCCEED")) {
            // A null flow id is passed as 0.
            PaymentConfirmActivity.actionActivityForResult(fragmentActivity, REQUEST_CODE, data.getOwnerType(), data.getOwnerId(), data.getParkingLotId(), data.getPlateNumber(),data.getFlowId() == null ? 0 : data.getFlowId(), data.getId());
            howDeal = 3;
        }

        return howDeal;
    }
}
