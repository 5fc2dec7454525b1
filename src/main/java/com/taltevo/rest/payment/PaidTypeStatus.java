/*
 * Payment type codes 1 for ALIPAY and 2 for WECHATPAY, with a reverse lookup but no getter for the
 * code.
 */
package com.taltevo.rest.payment;

public enum PaidTypeStatus {
    ALIPAY((byte) 1),
    WECHATPAY((byte) 2);

    private byte code;

    PaidTypeStatus(byte code) {
        this.code = code;
    }

    /**
     * Null skips the loop and falls through to return null; 2 returns WECHATPAY and 3 returns
     * null.
     */
    public static PaidTypeStatus fromCode(Byte code) {
        if (code != null) {
            for (PaidTypeStatus t : values()) {
                if (t.code == code.byteValue()) {
                    return t;
                }
            }
        }
        return null;
    }
}
