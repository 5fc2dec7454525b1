/*
 * Handles approve and absort workflow buttons for relocation cases. When the current node type is
 * APPROVED, it serializes the clicked button to JSON and opens the QR scanner with that JSON and
 * the case's QR code URL, then returns 3; otherwise it returns 0. The camera permission is checked
 * first. If it is missing, the permission is requested, and onPermissionGranted later repeats the
 * launch from the mContext, data and qrCodeUrl fields left by the last click. A denial finishes
 * the activity that was stored.
 */
package com.taltevo.android.vendor.modual.workflow.independent.listener;

import android.app.Activity;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.support.qrcode.CaptureActivity;
import com.taltevo.android.support.qrcode.common.QRCodeConst;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.model.NodeParam;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.taltevo.rest.flow.FlowCaseBriefDTO;
import com.taltevo.rest.flow.FlowCaseDetailDTOV2;
import com.taltevo.rest.flow.FlowStepType;
import com.taltevo.rest.qrcode.QRCodeSource;
import com.taltevo.rest.relocation.RelocationFlowNodeParam;
import com.taltevo.rest.relocation.RelocationRequestDTO;

public class OnRelocationWorkflowButtonListener implements BaseOnWorkflowButtonListener, PermissionUtils.PermissionListener{

    private static final String TAG = OnRelocationWorkflowButtonListener.class.getSimpleName();

    /**
     * JSON of the button that last led to a scan; it is written only on the APPROVED path.
     */
    private String data;
    private Activity mContext;
    /**
     * The scanner's result comes back to the activity with this request code.
     */
    public static final int REQUEST_CODE_CAPTURE = 10000;
    private String qrCodeUrl;

    @Override
    public int onWorkflowButtonClick(BaseFragmentActivity fragmentActivity, FlowButtonDTO workflowButton, Object caseObj) {
        int howDeal = 0;

        if (null == workflowButton || null == caseObj)
            return howDeal;

        Long moduleId = null;
        String customObj = null;
        String currNodeParams = null;
        // Any caseObj that is not a FlowCaseBriefDTO must be a FlowCaseDetailDTOV2.
        if (caseObj instanceof FlowCaseBriefDTO) {
            FlowCaseBriefDTO briefDTO = (FlowCaseBriefDTO) caseObj;
            moduleId = briefDTO.getModuleId();
            customObj = briefDTO.getCustomObject();
            currNodeParams = briefDTO.getCurrNodeParams();
        } else {
            FlowCaseDetailDTOV2 detailDTOV2 = (FlowCaseDetailDTOV2) caseObj;
            moduleId = detailDTOV2.getModuleId();
            customObj = detailDTOV2.getCustomObject();
            currNodeParams = detailDTOV2.getCurrNodeParams();
        }
        // The module id, node params and custom object must all be present, or the method returns
        // 0.
        if (null == moduleId || Utils.isNullString(currNodeParams) || Utils.isNullString(customObj))
            return howDeal;

        // The activity is stored before the remaining checks, so it is replaced even on clicks
        // that return 0.
        mContext = fragmentActivity;

        // Only approve or absort step types go on, compared without regard to case.
        if (Utils.isNullString(workflowButton.getFlowStepType())
            || (!workflowButton.getFlowStepType().equalsIgnoreCase(FlowStepType.APPROVE_STEP.getCode())
                && !workflowButton.getFlowStepType().equalsIgnoreCase(FlowStepType.ABSORT_STEP.getCode())))
            return howDeal;

        NodeParam nodeParam = GsonHelper.fromJson(currNodeParams, NodeParam.class);
        if (null == nodeParam || Utils.isNullString(nodeParam.getNodeType()))
            return howDeal;

        RelocationRequestDTO dto = GsonHelper.fromJson(customObj, RelocationRequestDTO.class);

        // qrCodeUrl is cleared when the new value is empty, so a value from an earlier
        // click does not remain.
        if (!Utils.isNullString(dto.getQrCodeUrl())) {
            qrCodeUrl = dto.getQrCodeUrl();
        } else {
            qrCodeUrl = null;
        }

        // Only an APPROVED node opens the scanner; any other node type returns 0 after qrCodeUrl
        // has been updated.
        if (nodeParam.getNodeType().equalsIgnoreCase(RelocationFlowNodeParam.APPROVED.getCode())) {
            data = GsonHelper.toJson(workflowButton);
            //跳入 二维码界面
            captureActivityCheckinQr();
            howDeal = 3;
        }

        return howDeal;
    }

    /**
     * 二维码
     */
    private boolean captureActivityCheckinQr() {
        // Returns false when it only requested the permission, and true when it launched the
        // scanner.
        if (!PermissionUtils.hasPermissionForCamera(mContext)) {
            PermissionUtils.requestPermissions(mContext, PermissionUtils.PERMISSION_CAMERA, null, null, 0);
            return false;
        }
        // The shared static QR source is set to FLOW before each launch, both here and in
        // onPermissionGranted.
        QRCodeConst.mQrCodeSource = QRCodeSource.FLOW;
        CaptureActivity.actionActivity(mContext, false, REQUEST_CODE_CAPTURE, data, qrCodeUrl);
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        QRCodeConst.mQrCodeSource = QRCodeSource.FLOW;
        CaptureActivity.actionActivity(mContext, false, REQUEST_CODE_CAPTURE, data, qrCodeUrl);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Denying the camera permission closes the activity stored by the last click.
        mContext.finish();
    }
}
