/*
 * A plain bean of four int flags, where 1 means yes, all set through setters. The fields start at
 * 0, which AccesscontrolActivity treats as no QR support. That activity forces highlighting on
 * only when isHighlight equals 1.
 */
package com.taltevo.android.plugin.accesscontrol.model;

/**
 * What the door-access entry supports (1 = yes), as its launchpad item gives it.
 */
public class AccessCapability {
    private int isSupportQR;
    private int isSupportSmart;
    private int isShowMyKey;
    private int isHighlight;

    public int getIsSupportQR() {
        return isSupportQR;
    }

    public void setIsSupportQR(int isSupportQR) {
        this.isSupportQR = isSupportQR;
    }

    public int getIsSupportSmart() {
        return isSupportSmart;
    }

    public void setIsSupportSmart(int isSupportSmart) {
        this.isSupportSmart = isSupportSmart;
    }

    public void setIsShowMyKey(int isShowMyKey) {
        this.isShowMyKey = isShowMyKey;
    }

    public int getIsHighlight() {
        return isHighlight;
    }

    public void setIsHighlight(int isHighlight) {
        this.isHighlight = isHighlight;
    }
}
