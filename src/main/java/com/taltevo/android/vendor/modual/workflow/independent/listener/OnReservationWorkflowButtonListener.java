/*
 * Handles workflow button clicks for reservation flow cases: it reads the module id, a custom JSON
 * object and the current-node params from either flow-case DTO type, then branches on the button's
 * step type and on whether the node is "paid" or "unpaid". A reminder or supervise click on a paid
 * node shows the offline payment info in a dialog. On an unpaid node it fetches the bill's pay
 * info, and onRestComplete then starts a ZlPayManager payment. A no-step click on an unpaid node
 * asks for a new amount and sends a change request, after which the detail screen is refreshed.
 * The activity stored on click and the order number stored on response are shared with the async
 * callbacks and with onPaymentNotifyEvent, so a click must come before any of them.
 */
package com.taltevo.android.vendor.modual.workflow.independent.listener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;

import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.sdk.widget.dialog.ZlInputDialog;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.resourcereservation.rest.ChangeRentalBillPayInfoRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.GetRentalBillPayInfoRequest;
import com.taltevo.android.vendor.modual.resourcereservation.rest.GetRentalBillPayInfoV2Request;
import com.taltevo.android.vendor.modual.workflow.FlowCaseDetailActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowButtonDTO;
import com.taltevo.rest.flow.FlowCaseBriefDTO;
import com.taltevo.rest.flow.FlowCaseDetailDTOV2;
import com.taltevo.rest.flow.FlowStepType;
import com.taltevo.rest.order.CommonOrderDTO;
import com.taltevo.rest.order.PreOrderDTO;
import com.taltevo.rest.rentalv2.ChangeRentalBillPayInfoCommand;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoCommand;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoRestResponse;
import com.taltevo.rest.rentalv2.GetRentalBillPayInfoV2RestResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订模块审批流程按钮监听
 */
public class OnReservationWorkflowButtonListener implements BaseOnWorkflowButtonListener, RestCallback {

    private static final String TAG = OnReservationWorkflowButtonListener.class.getSimpleName();

    /**
     * Request ids let onRestComplete tell which of the three requests finished; they must stay
     * distinct.
     */
    private static final int GET_RENTAL_BILE_PAY_INFO = 1;
    private static final int GET_RENTAL_BILE_PAY_INFO_V2 = 2;
    private static final int CHANGE_RENTAL_BILL_PAY_INFO_REQUEST_ID = 3;

    /**
     * Kept so that the next "paid" click can dismiss a dialog that is still showing.
     */
    private AlertDialog mAlertDialog;
    /**
     * Set on each click that passes the module-id check; the REST and payment callbacks use it to
     * pay, finish or refresh.
     */
    private Activity mContext;

    /**
     * Order number of the payment last started (the commit token for the V2 flow); payment events
     * for any other order are ignored.
     */
    private String mOrderNo;

    private FlowButtonDTO mButtonDTO;

    /**
     * Returns 1 when a paid dialog is shown or an unpaid pay-info path is taken, -1 while the
     * amount dialog is open, and 0 in every other case.
     */
    @Override
    public int onWorkflowButtonClick(BaseFragmentActivity activity, FlowButtonDTO buttonDTO, Object dto) {

        if (buttonDTO == null || dto == null){
            return 0;
        }

        Long moduleId;
        String customObject;
        String currNodeParams;
        // Any dto that is not a FlowCaseBriefDTO is cast to FlowCaseDetailDTOV2, so callers must
        // pass one of these two types or the cast throws.
        if (dto instanceof FlowCaseBriefDTO){
            FlowCaseBriefDTO flowCaseDetailDTO = (FlowCaseBriefDTO) dto;
            moduleId = flowCaseDetailDTO.getModuleId();
            customObject = flowCaseDetailDTO.getCustomObject();
            currNodeParams = flowCaseDetailDTO.getCurrNodeParams();
        }else{
            FlowCaseDetailDTOV2 flowCaseDetailDTO = (FlowCaseDetailDTOV2) dto;
            moduleId = flowCaseDetailDTO.getModuleId();
            customObject = flowCaseDetailDTO.getCustomObject();
            currNodeParams = flowCaseDetailDTO.getCurrNodeParams();
        }

        if (moduleId == null){
            return 0;
        }

        // Stored before the step-type checks, so later callbacks act on the activity of the most
        // recent click.
        mContext = activity;
        // A button without a step type skips every branch and returns 0.
        if (buttonDTO.getFlowStepType() != null) {
            if (currNodeParams == null){
                return 0;
            }

            if (Utils.isNullString(currNodeParams)){
                return 0;
            }

            if (Utils.isNullString(customObject)){
                return 0;
            }

            // Codes are compared case-insensitively; other step types fall through to return 0.
            if (buttonDTO.getFlowStepType().equalsIgnoreCase(FlowStepType.REMINDER_STEP.getCode()) ||
                    buttonDTO.getFlowStepType().equalsIgnoreCase(FlowStepType.SUPERVISE.getCode())){
                // Lowercasing lets "PAID" or "Paid" match; any other node value leaves the switch
                // and returns 0.
                switch (currNodeParams.toLowerCase()){
                    case "paid":
                        try {
                            JSONObject jsonObject = new JSONObject(customObject);
                            // Without offlinePayInfo no dialog is shown and the click reports 0.
                            if (!jsonObject.has("offlinePayInfo")){
                                return 0;
                            }
                            String offlinePayInfo = jsonObject.optString("offlinePayInfo");
                            // The dialog is rebuilt on every "paid" click so that it shows this
                            // case's info and belongs to the current activity.
                            if (mAlertDialog != null && mAlertDialog.isShowing()){
                                mAlertDialog.dismiss();
                            }
                            mAlertDialog = new AlertDialog.Builder(activity).setMessage(offlinePayInfo).setPositiveButton("\u786e\u5b9a", null).create();
                            mAlertDialog.show();
                            return 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    case "unpaid":
                        try {
                            JSONObject jsonObject = new JSONObject(customObject);
                            // Unlike the paid branch, a missing or empty orderId still returns 1,
                            // but no request is sent.
                            if (!jsonObject.has("orderId")){
                                return 1;
                            }
                            String orderId = jsonObject.optString("orderId");
                            if (Utils.isNullString(orderId)){
                                return 1;
                            }
                            // E.g. "1024" becomes 1024L; the request runs asynchronously and the
                            // payment starts in onRestComplete.
                            getRentalBillPayInfo(activity, Long.parseLong(orderId));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after the request is queued and also after a JSON failure, so
                        // both report 1.
                        return 1;
                }
            } else if (buttonDTO.getFlowStepType().equalsIgnoreCase(FlowStepType.NO_STEP.getCode())){
                switch (currNodeParams.toLowerCase()) {
                    case "unpaid":
                        try {
                            JSONObject jsonObject = new JSONObject(customObject);
                            // optLong yields 0 when orderId is absent, so the change request would
                            // carry id 0.
                            long orderId = jsonObject.optLong("orderId");

                            ZlInputDialog zlInputDialog = new ZlInputDialog(mContext, "\u8ba2\u5355\u91d1\u989d", "\u8bf7\u8f93\u5165\u8ba2\u5355\u91d1\u989d", null, true, 10, true);
                            // Number plus decimal-flag input lets the user type an amount such as
                            // 12.5.
                            zlInputDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            zlInputDialog.setDecimalPoint(true);
                            zlInputDialog.setNegativeButton("\u53d6\u6d88", null);
                            zlInputDialog.setPositiveButton("\u786e\u5b9a", new ZlInputDialog.OnButtonClickListener() {
                                @Override
                                public void onClick(ZlInputDialog dialog, int which) {
                                    if (!Utils.isNullString(dialog.getContent())) {
                                        String money = dialog.getContent().trim();
                                        // E.g. "12." becomes "12.0", which becomes 1200 cents
                                        // below; "12.5" gives 1250.
                                        if (money.endsWith(".")) {
                                            money = money + "0";
                                        }
                                        // amount is sent in cents
                                        changeRentalBillPayInfo(mContext, orderId, Math.round(Double.parseDouble(money)*100));
                                    }
                                }
                            });
                            zlInputDialog.show();
                            // The amount is sent only later, when the user confirms with non-empty
                            // content.
                            return -1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A JSON failure breaks out here and the method returns 0.
                        break;
                }
            }
        }

        return 0;
    }

    /**
     * Chooses the request version from the current payment platform; the response is handled by id
     * in onRestComplete.
     */
    private void getRentalBillPayInfo(Context context, Long orderId) {
        GetRentalBillPayInfoCommand cmd = new GetRentalBillPayInfoCommand();
        cmd.setId(orderId);

        // Platform 1 uses the V2 request, which also carries a client app name and returns a
        // PreOrderDTO; any other platform uses the first version, which returns a CommonOrderDTO.
        if (StaticUtils.currentPaymentPlatform()  == 1L) {
            cmd.setClientAppName("Android_CShiDai");
            GetRentalBillPayInfoV2Request getRentalBillPayInfoRequest = new GetRentalBillPayInfoV2Request(context, cmd);
            getRentalBillPayInfoRequest.setRestCallback(this);
            getRentalBillPayInfoRequest.setId(GET_RENTAL_BILE_PAY_INFO_V2);
            RestRequestManager.addRequest(getRentalBillPayInfoRequest.call(), this);
        } else {
            GetRentalBillPayInfoRequest getRentalBillPayInfoRequest = new GetRentalBillPayInfoRequest(context, cmd);
            getRentalBillPayInfoRequest.setRestCallback(this);
            getRentalBillPayInfoRequest.setId(GET_RENTAL_BILE_PAY_INFO);
            RestRequestManager.addRequest(getRentalBillPayInfoRequest.call(), this);
        }
    }

    /**
     * The amount is in cents, as computed in the input dialog; on completion the detail screen is
     * refreshed.
     */
    private void changeRentalBillPayInfo(Context context, Long orderId, Long amount) {
        ChangeRentalBillPayInfoCommand cmd = new ChangeRentalBillPayInfoCommand();
        cmd.setId(orderId);
        cmd.setAmount(amount);
        ChangeRentalBillPayInfoRequest changeRentalBillPayInfoRequest = new ChangeRentalBillPayInfoRequest(context, cmd);
        changeRentalBillPayInfoRequest.setRestCallback(this);
        changeRentalBillPayInfoRequest.setId(CHANGE_RENTAL_BILL_PAY_INFO_REQUEST_ID);
        RestRequestManager.addRequest(changeRentalBillPayInfoRequest.call(), this);
    }

    /**
     * Delivered on the main thread, so dialogs and finish() run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        // An empty mOrderNo means no payment was started from here, so every event is ignored.
        if (!Utils.isNullString(mOrderNo) && mOrderNo.equals(event.getOrderNo())) {
            // Status 0 closes the activity, -2 shows a dialog that closes it on confirm, -1 shows
            // a dialog and keeps it open; other statuses do nothing.
            if (event.getStatus() == 0) {
                mContext.finish();
            } else if (event.getStatus() == -2) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage("\u60a8\u5df2\u53d6\u6d88\u652f\u4ed8").setPositiveButton("\u6211\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.finish();
                    }
                }).create();
                alertDialog.show();
            } else if (event.getStatus() == -1) {
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage("\u652f\u4ed8\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5").setPositiveButton("\u6211\u77e5\u9053\u4e86", null).create();
                alertDialog.show();
            }
        }
    }

    /**
     * Returns false for every error, so this listener adds no error handling.
     */
    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }

    /**
     * Returns true for every request id, including ids not listed.
     */
    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case GET_RENTAL_BILE_PAY_INFO: {
                // The cast matches the response of the request that was tagged with this id in
                // getRentalBillPayInfo.
                CommonOrderDTO commonOrderDTO = ((GetRentalBillPayInfoRestResponse) response).getResponse();
                if (commonOrderDTO != null) {
                    // Saved before paying so that the later PaymentNotifyEvent can be matched to
                    // this order.
                    mOrderNo = commonOrderDTO.getOrderNo();
                    ZlPayOrderInfoDTO orderInfo = new ZlPayOrderInfoDTO();
                    orderInfo.orderType = commonOrderDTO.getOrderType();
                    orderInfo.subject = commonOrderDTO.getSubject();
                    orderInfo.body = commonOrderDTO.getBody();
                    // The fee is passed to the pay order info as a string.
                    orderInfo.totalFee = String.valueOf(commonOrderDTO.getTotalFee());
                    orderInfo.orderNo = commonOrderDTO.getOrderNo();
                    orderInfo.signature = commonOrderDTO.getSignature();
                    orderInfo.appKey = commonOrderDTO.getAppKey();
                    orderInfo.timestamp = commonOrderDTO.getTimestamp();
                    orderInfo.randomNum = commonOrderDTO.getRandomNum();
                    ZlPayManager.getInstance().pay(mContext, orderInfo);
                }
                return true;
            }
            case GET_RENTAL_BILE_PAY_INFO_V2: {
                PreOrderDTO preOrderDTO = ((GetRentalBillPayInfoV2RestResponse)response).getResponse();
                if (preOrderDTO != null) {
                    // The V2 flow matches payment events by the commit token instead of an order
                    // number.
                    mOrderNo = preOrderDTO.getOrderCommitToken();
                    ZlPayManager.getInstance().pay(mContext, preOrderDTO);
                }
                return true;
            }

            // Only a FlowCaseDetailActivity is refreshed; other activities get no update after the
            // amount change.
            case CHANGE_RENTAL_BILL_PAY_INFO_REQUEST_ID:
                if (mContext instanceof FlowCaseDetailActivity){
                    ((FlowCaseDetailActivity) mContext).refresh();
                }
                return true;
        }
        return true;
    }
}
