/*
 * Lets the user enter an amount to pay against a bill, creates a bill order on the server and
 * hands the returned order to the payment manager. A caller starts it through
 * actionActivityForResult, which puts the bill data on the host activity's intent; onCreateView
 * reads those extras and prefills the amount field. The apply button validates the input, sends
 * CreatePmBillOrderRequest with this fragment as its callback, and onRestComplete passes the order
 * to gotoPayModeChoosen, which stores mOrderNo and starts payment. A later PaymentNotifyEvent is
 * matched against mOrderNo; on success the host activity finishes with RESULT_OK.
 */
package com.taltevo.android.modual.bill;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.pay.PaymentNotifyEvent;
import com.taltevo.android.pay.ZlPayManager;
import com.taltevo.android.pay.ZlPayOrderInfoDTO;
import com.taltevo.android.rest.pm.CreatePmBillOrderRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.organization.pm.CreatePmBillOrderCommand;
import com.taltevo.rest.organization.pm.CreatePmBillOrderRestResponse;
import com.taltevo.rest.organization.pm.OrganizationOrderDTO;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnterPayAmountFragment extends BaseFragment implements RestCallback {

    /**
     * Extra keys shared by actionActivityForResult, which writes them, and parseArguments, which
     * reads them back.
     */
    public static final String KEY_ORDER_TYPE = "order_type";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_BODY = "body";
    public static final String KEY_TOTAL_FEE = "total_fee";
    public static final String KEY_BILL_ID = "bill_id";

    private View mView;
    private EditText mEtAmount;
    private SubmitButton mBtnApply;

    private String mTotalFee;
    private Long mBillId;
    private String mOrderType;
    private String mSubject;

    /**
     * Null until the server returns an order, so every payment event that arrives before then is
     * ignored.
     */
    private String mOrderNo;

    /**
     * The extras go on the intent of the FragmentLaunch host rather than into fragment arguments,
     * which is why parseArguments reads getActivity().getIntent(). The calling fragment gets
     * RESULT_OK only after a successful payment.
     */
    public static void actionActivityForResult(Fragment fragment, int requestCode, String orderType, String subject, String body, String totalFee,Long billId) {
        Intent intent = new Intent(fragment.getContext(), FragmentLaunch.class);
        intent.putExtra("fragmentName", EnterPayAmountFragment.class.getName());
        intent.putExtra(KEY_ORDER_TYPE,orderType);
        intent.putExtra(KEY_SUBJECT, subject);
        intent.putExtra(KEY_BODY, body);
        intent.putExtra(KEY_TOTAL_FEE, totalFee);
        intent.putExtra(KEY_BILL_ID,billId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 支付结果通知
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentNotifyEvent(PaymentNotifyEvent event) {
        // Events for other orders are dropped, and so are all events before an order number
        // exists.
        if (!TextUtils.isEmpty(mOrderNo) && mOrderNo.equals(event.getOrderNo())) {
            // Status 0 shows the success dialog and -1 the failure dialog; any other status shows
            // nothing.
            if (event.getStatus() == 0) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("你已支付成功").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }).create();
                // With cancelling disabled, the button is the only way out of the dialog, so
                // RESULT_OK is always set and the activity always finishes after success.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.show();
            } else if (event.getStatus() == -1) {
                // This dialog has no action, so the user stays on this screen and can press apply
                // again.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("支付失败，请重新再试").setPositiveButton("我知道了", null).create();
                alertDialog.show();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        mView = layoutInflater.inflate(R.layout.fragment_enter_pay_amount, null);

        setTitle(R.string.title_pay);
        // Must run before initViews, because initViews prefills the field from mTotalFee.
        parseArguments();
        initViews();
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BaseFragment does not register with EventBus: without this the payment result never arrives
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onViewCreated; the isRegistered guard there keeps a
        // recreated view from registering twice.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    private void parseArguments() {
        mTotalFee = getActivity().getIntent().getStringExtra(KEY_TOTAL_FEE);
        // getLongExtra falls back to 0, so a missing bill id is sent to the server as 0, not null.
        mBillId = getActivity().getIntent().getLongExtra(KEY_BILL_ID,0);
        mOrderType = getActivity().getIntent().getStringExtra(KEY_ORDER_TYPE);
        mSubject = getActivity().getIntent().getStringExtra(KEY_SUBJECT);
    }

    private void initViews() {
        if (mView != null) {
            mEtAmount = (EditText) mView.findViewById(R.id.et_amount);
            mEtAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field returns early, so the user can clear the amount completely.
                    if(s == null || Utils.isNullString(s.toString())) {
                        return;
                    }
                    String text = s.toString();
                    // 去掉整数部分多余的前导 0
                    if(text.endsWith(".")) {
                        // For example, "007." becomes "7." through parseInt("007") = 7. "0." has
                        // length 2 and is left alone. setText fires this listener again, but "7."
                        // no longer starts with 0, so it stops there.
                        if(text.startsWith("0") && text.length() > 2) {
                            mEtAmount.setText(Integer.parseInt(text.substring(0, text.length() - 1))+".");
                            // setText resets the cursor, so it is moved back to the end to keep
                            // typing natural.
                            mEtAmount.setSelection(mEtAmount.getText().length());
                        }
                    }else {
                        // For example, "0012" loses one leading zero per pass and becomes "12",
                        // while "000" becomes empty and is replaced with "0". "0.5" is excluded by
                        // the "0." test.
                        if (text.startsWith("0") && !text.startsWith("0.") && text.length() > 1) {
                            while (text.startsWith("0")) {
                                text = text.replaceAll("^0", "");
                            }
                            mEtAmount.setText(Utils.isNullString(text) ? "0" : text);
                            mEtAmount.setSelection(mEtAmount.getText().length());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if(!Utils.isNullString(mTotalFee)){
                // The "$" and "￥" symbols are removed so that only the number is left in the
                // field.
                mEtAmount.setText(mTotalFee.replace("$","").replaceAll("￥",""));
                mEtAmount.setSelection(mEtAmount.getText().length());
            }
            mBtnApply = (SubmitButton) mView.findViewById(R.id.btn_apply);
            mBtnApply.setOnClickListener(mMildClickListener);
        }
    }

    private boolean checkInput() {
        boolean result = false;
        String amount = mEtAmount.getText().toString();
        // A lone "." counts as empty, the same as an empty field.
        if (Utils.isNullString(amount) || ".".equals(amount)) {
            ToastManager.showToastShort(getActivity(), R.string.toast_pay_amount_empty);
        } else if (amount.contains(".")) {
            int pointIndex = amount.indexOf(".");
            // This rejects more than two digits after the point: for "1.234", the index 1 is less
            // than 5 - 3 = 2, so it is rejected. For "1.23", 1 < 1 is false, so it passes.
            if (pointIndex < amount.length() - 1 - 2) {
                ToastManager.showToastShort(getActivity(), R.string.toast_pay_two_decimal_places);
            } else {
                result = true;
            }

        } else {
            result = true;
        }
        return result;
    }

    /**
     * Returns 0 if parsing fails. Inputs such as "1." and ".5" parse normally, to 1.0 and 0.5.
     */
    private double getAmount() {
        String amountStr = mEtAmount.getText().toString();
        double amount = 0;
        try {
            amount = Double.parseDouble(amountStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return amount;
    }

    private MildClickListener mMildClickListener = new MildClickListener() {

        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_apply:
                    if (checkInput()) {
                        CreatePmBillOrder();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    private void CreatePmBillOrder(){
        CreatePmBillOrderCommand cmd = new CreatePmBillOrderCommand();

        // BigDecimal.valueOf(double) goes through Double.toString, so 12.3 is sent as 12.3 and not
        // as its binary expansion.
        cmd.setAmount(BigDecimal.valueOf(getAmount()));
        cmd.setBillId(mBillId);
        cmd.setDescription(mSubject);

        CreatePmBillOrderRequest createPmBillOrderRequest = new CreatePmBillOrderRequest(getActivity(), cmd);

        createPmBillOrderRequest.setRestCallback(this);
        // The result arrives through the RestCallback methods below, because this fragment was set
        // as the callback.
        executeRequest(createPmBillOrderRequest.call());
    }

    private void gotoPayModeChoosen(OrganizationOrderDTO orderDTO) {
        if (null != orderDTO) {

            // Stored before payment starts, so the PaymentNotifyEvent that comes back can be
            // matched to this order.
            mOrderNo = orderDTO.getOrderNo();

            ZlPayOrderInfoDTO zlPayOrderInfoDTO = new ZlPayOrderInfoDTO();
            zlPayOrderInfoDTO.orderType = mOrderType;
            zlPayOrderInfoDTO.subject = orderDTO.getName();
            zlPayOrderInfoDTO.body = orderDTO.getDescription();
            zlPayOrderInfoDTO.totalFee = String.valueOf(orderDTO.getAmount());
            zlPayOrderInfoDTO.orderNo = orderDTO.getOrderNo();

            // The signature fields are copied unchanged from the server's order into the payment
            // request.
            zlPayOrderInfoDTO.signature = orderDTO.getSignature();
            zlPayOrderInfoDTO.appKey = orderDTO.getAppKey();
            zlPayOrderInfoDTO.timestamp = orderDTO.getTimestamp();
            zlPayOrderInfoDTO.randomNum = orderDTO.getRandomNum();

            ZlPayManager.getInstance().pay(getActivity(), zlPayOrderInfoDTO);
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
        // This sets the same state 1 that DONE and QUIT set, so the button returns to that state
        // whether the request succeeds or fails.
        mBtnApply.updateState(1);
        if (restResponseBase instanceof CreatePmBillOrderRestResponse) {
            CreatePmBillOrderRestResponse response = (CreatePmBillOrderRestResponse) restResponseBase;
            // Responses of any other type are skipped, and a null order is ignored inside
            // gotoPayModeChoosen.
            gotoPayModeChoosen(response.getResponse());
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errCode, String errDesc) {
        mBtnApply.updateState(1);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        switch (restState) {
            case RUNNING:
                // The button stays in state 2 while the request runs. It leaves that state on DONE
                // or QUIT, or from the completion and error callbacks.
                mBtnApply.updateState(2);
                break;
            case DONE:
            case QUIT:
                mBtnApply.updateState(1);
                break;
            default:
                break;
        }
    }
}
