/*
 * Carries one payment outcome: order number, a PayConstant status code, and an error code and
 * description. ZLPayActivity.paymentNotifier posts it on EventBus with the same values as its
 * local broadcast.
 */
package com.taltevo.android.pay;

public class PaymentNotifyEvent {
	private String mOrderNo;
	private int mStatus = PayConstant.STATUS_CODE_UNKOWN;
	private int mErrorCode;
	private String mErrorDesc;
	
	public PaymentNotifyEvent(String orderNo, int status, int errorCode, String errorDesc) {
		this.mOrderNo = orderNo;
		this.mStatus = status;
		this.mErrorCode = errorCode;
		this.mErrorDesc = errorDesc;
	}

	public String getOrderNo() {
		return mOrderNo;
	}

	public int getStatus() {
		return mStatus;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDesc() {
		return mErrorDesc;
	}

}
