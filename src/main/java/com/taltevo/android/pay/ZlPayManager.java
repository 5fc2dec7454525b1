/*
 * Holds process-wide payment settings in a lazily created singleton and starts the payment
 * screens. init stores the realm, server base, style and record strings and application id in one
 * chained call. debuggable is set separately and is read by ZlNewPayActivity to rewrite https URLs
 * to http. Both pay overloads ignore null arguments, serialize the order with GsonHelper and pass
 * the JSON to an activity chosen by the order type.
 */
package com.taltevo.android.pay;

import android.app.Activity;

import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.order.PreOrderDTO;

public class ZlPayManager {
    private String zlPayStyle;
    private String zlPayRecord;
    private String realm;
    private String payServerBase;
    private String applicationId;
    private boolean debuggable = false;

    private static volatile ZlPayManager mInstance ;

    private ZlPayManager(){}

    /**
     * Double-checked locking. The volatile field makes the finished instance visible to other
     * threads, and the lock is taken only while the instance is still null.
     */
    public static ZlPayManager getInstance(){
        if (null == mInstance){
            synchronized (ZlPayManager.class){
                if (null == mInstance){
                    mInstance = new ZlPayManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns this so configuration can be chained after getInstance(); no argument is validated.
     */
    public ZlPayManager init(String realm, String payServerBase, String zlPayStyle, String zlPayRecord, String applicationId) {
        setRealm(realm);
        setPayServerBase(payServerBase);
        setZlPayStyle(zlPayStyle);
        setZlPayRecord(zlPayRecord);
        setApplicationId(applicationId);
        return this;
    }

    public void pay(Activity context,ZlPayOrderInfoDTO orderInfo) {

        if (null == context || null == orderInfo){
            return;
        }

        ZLPayActivity.actionActivity(context,GsonHelper.toJson(orderInfo));
    }


    /**
     * PreOrderDTO orders go to ZlNewPayActivity, which expects the JSON under its orderJsonString
     * extra.
     */
    public void pay(Activity context,PreOrderDTO orderInfo) {
        if (null == context || null == orderInfo){
            return;
        }
        ZlNewPayActivity.actionActivity(context,GsonHelper.toJson(orderInfo));

    }


    public boolean isDebuggable() {
        return debuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public String getPayServerBase() {
        return payServerBase;
    }

    public void setPayServerBase(String payServerBase) {
        this.payServerBase = payServerBase;
    }

    public String getZlPayStyle() {
        return zlPayStyle;
    }

    public void setZlPayStyle(String zlPayStyle) {
        this.zlPayStyle = zlPayStyle;
    }

    public String getZlPayRecord() {
        return zlPayRecord;
    }

    public void setZlPayRecord(String zlPayRecord) {
        this.zlPayRecord = zlPayRecord;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
}
