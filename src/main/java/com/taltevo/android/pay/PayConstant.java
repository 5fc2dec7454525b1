/*
 * Shared keys, status codes and lookup enums for the payment flow. ZLPayActivity reads the order
 * JSON under KEY_ORDER_JSON_STRING. It reports outcomes with the STATUS_CODE_* and PAYMENT_ERROR_*
 * values under the KEY_* extras, and matches server codes through the enums. The three action
 * strings are built from ZlPayManager's application id when PayConstant is initialized.
 * ZlPayManager must therefore be ready before PayConstant is first used, and a later id change is
 * not picked up.
 */
package com.taltevo.android.pay;

public class PayConstant {
    public static final String KEY_ORDER_JSON_STRING = "orderJsonString";

         /**
     * sdk paay 对应的handle
     */
     public static final int SDK_PAY_FLAG = 1;
  
    /**交易状态：成功*/
    public static final int STATUS_CODE_SUCCESS = 0;
    /**交易状态：异常，等同于失败*/
    public static final int STATUS_CODE_ERROR = -1;
    /** 交易状态：取消支付 */
    public static final int STATUS_CODE_CANCEL = -2;
    /** 交易状态：未知，等待确认,调用后台api确认 */
    public static final int STATUS_CODE_UNKOWN = -3;
    
    /** 支付结果的广播 */
    public static final String EH_LOCAL_ACTION_PAY_SUCCESS = ZlPayManager.getInstance().getApplicationId()+".localaction.pay_success";
    
    public static final String KEY_STATUS = "payment_status_key";
    public static final String KEY_ORDER_NO = "payment_order_no";
    public static final String KEY_ERROR_CODE = "payment_error_code";
    public static final String KEY_ERROR_DESC = "payment_error_desc";
    public static final String EH_LOCAL_ACTION_PAYMENT_NOTIFIER = ZlPayManager.getInstance().getApplicationId()+".localaction.payment_notifier";
    
    /**
     * Values placed under KEY_ERROR_CODE; 0 also equals the default of an unset int error code.
     */
    public static final int PAYMENT_ERROR_INVALID_PARAMS = 0;
    public static final int PAYMENT_ERROR_REST_ERROR = 1;
    public static final int PAYMENT_ERROR_THIRD_PART_ERROR = 2;

    public static final String EH_LOCAL_ACTION_WX_PAY = ZlPayManager.getInstance().getApplicationId()+".localaction.wx_pay";
	
	 /**
	  * Maps order types between a string code and a numeric code; both lookups scan values() and
	  * return null when nothing matches.
	  */
	 public static enum OrderType {
         DIANSHANG("dianshang", 1), WUYE("wuye", 2);
         private String orderType;
        private int jsCode;

         private OrderType(String orderType, int jsCode) {
             this.orderType = orderType;
            this.jsCode = jsCode;
         }
         public String getCode() {
             return orderType;
         }

         /**
          * Numeric to string code, e.g. 2 gives "wuye" and 3 gives null.
          */
         public static String getCode(int jsCode) {
            OrderType orderType = formJsCode(jsCode);
            if (orderType == null) {
                return null;
            } else {
                return orderType.orderType;
            }
         }
         
         /**
          * Case-insensitive, so "DianShang" gives DIANSHANG; a null argument matches nothing and
          * returns null.
          */
         public static OrderType fromCode(String method) {
     		for(OrderType v : values()) {
     			if(v.orderType.equalsIgnoreCase(method)) {
     				return v;
     			}
     		}
     		return null;
     	}

        public static OrderType formJsCode(int jsCode) {
            for(OrderType v : values()) {
                if(v.jsCode == jsCode) {
                    return v;
                }
            }
            return null;
        }
     }
	
	
	public static enum OnLinePayStyleNo {
		ALIPAY("alipay"), WECHAT("wechat");
		private String styleNo;

		private OnLinePayStyleNo(String styleNo) {
			this.styleNo = styleNo;
		}

		public String getTypeNo() {
			return styleNo;
		}

		/**
		 * Compares against the constant name, not styleNo, ignoring case, so "Wechat" gives
		 * WECHAT.
		 */
		public static OnLinePayStyleNo fromCode(String method) {
			for (OnLinePayStyleNo v : values()) {
				if (v.name().equalsIgnoreCase(method)) {
					return v;
				}
			}
			return null;
		}
	}
	
	public static enum PaymentType {
    	WECHAT(1), ALIPAY(2), ALIPAYQrLink(8);
		private int type;

		private PaymentType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return this.type;
		}
		
		/**
		 * Linear search on the numeric type, e.g. 8 gives ALIPAYQrLink; unknown numbers give null.
		 */
		public static PaymentType fromCode(int type) {
			for(PaymentType v: values()) {
				if(v.getType() == type) {
					return v;
				}
			}
			return null;
		}
    }
}
