/*
 * Holds what CacheDoorKey stores for QR keys: the key list and the intro URL that
 * QrAccessFragment.loadCache passes back to the layout controller, plus a user id field.
 */
package com.taltevo.android.plugin.accesscontrol.model;

import java.util.ArrayList;

public class QrkeyCache {

    private long userId;
    private ArrayList<QrKey> dataList;
    private String introUrl;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ArrayList<QrKey> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<QrKey> dataList) {
        this.dataList = dataList;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }
}
