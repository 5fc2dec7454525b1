/*
 * Holds one door QR key as filled by QrAccessFragment.parseData: fields common to every driver,
 * LINGLING storey and key data, and ZUOLIN_V2 time fields. authStoreyInfo has no setter of its
 * own; setAuthStorey and setStoreyInfos each search storeyInfos for the entry whose storey equals
 * authStorey. Because both do this, the match is found whichever of the two is called last.
 */
package com.taltevo.android.plugin.accesscontrol.model;

import com.taltevo.rest.aclink.DoorLinglingAuthStoreyInfo;

import java.util.List;

public class QrKey {

    protected long   id;
    protected String qrDriver;
    protected String doorName;
    protected String qrCodeKey;
    private long authStorey;
    /**
     * Derived field: the last storeyInfos entry whose storey equals authStorey; it keeps its
     * earlier value when nothing matches.
     */
    private DoorLinglingAuthStoreyInfo authStoreyInfo;
    private int    authLevel;
    private String linglingId;
    private long   qrTimeout;
    private List<String>  keys;//密钥
    private List<Integer> storeyAuthList;//楼层权限
    private List<DoorLinglingAuthStoreyInfo> storeyInfos;
    private String explainUrl;
    /**
     * Server-supplied time for the key, set to 0 by parseData when the server sends none.
     */
    private long currentTime;
    /**
     * Milliseconds; parseData sets it to 60000 when the server sends none.
     */
    private long qrImageTimeout;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQrDriver() {
        return qrDriver;
    }

    public void setQrDriver(String qrDriver) {
        this.qrDriver = qrDriver;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public String getQrCodeKey() {
        return qrCodeKey;
    }

    public void setQrCodeKey(String qrCodeKey) {
        this.qrCodeKey = qrCodeKey;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public long getAuthStorey() {
        return authStorey;
    }

    public void setAuthStorey(long authStorey) {
        this.authStorey = authStorey;

        if (storeyInfos != null && storeyInfos.size() != 0) {
            for (int i = 0; i < storeyInfos.size(); i++) {
                // A null storey counts as 0, so with authStorey 0 an entry without a storey
                // matches. The loop never breaks, so with storeys [1, 3, 3] and authStorey 3 the
                // third entry wins.
                if (storeyInfos.get(i) != null && (storeyInfos.get(i).getStorey() == null ? 0 : storeyInfos.get(i).getStorey()) == authStorey) {
                    this.authStoreyInfo = storeyInfos.get(i);
                }
            }
        }


    }

    public DoorLinglingAuthStoreyInfo getAuthStoreyInfo() {
        return authStoreyInfo;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public String getLinglingId() {
        return linglingId;
    }

    public void setLinglingId(String linglingId) {
        this.linglingId = linglingId;
    }

    public long getQrTimeout() {
        return qrTimeout;
    }

    public void setQrTimeout(long qrTimeout) {
        this.qrTimeout = qrTimeout;
    }

    public List<String> getKeys() {
        return keys;
    }

    public void setKeys(List<String> keys) {
        this.keys = keys;
    }

    public List<Integer> getStoreyAuthList() {
        return storeyAuthList;
    }

    public void setStoreyAuthList(List<Integer> storeyAuthList) {
        this.storeyAuthList = storeyAuthList;
    }

    public List<DoorLinglingAuthStoreyInfo> getStoreyInfos() {
        return storeyInfos;
    }

    public void setStoreyInfos(List<DoorLinglingAuthStoreyInfo> storeyInfos) {
        this.storeyInfos = storeyInfos;

        if (storeyInfos != null && storeyInfos.size() != 0) {
            for (int i = 0; i < storeyInfos.size(); i++) {
                // Runs the same matching as setAuthStorey again because the list changed; a null
                // or empty list leaves authStoreyInfo as it was.
                if (storeyInfos.get(i) != null && (storeyInfos.get(i).getStorey() == null ? 0 : storeyInfos.get(i).getStorey()) == authStorey) {
                    this.authStoreyInfo = storeyInfos.get(i);
                }
            }
        }


    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getQrImageTimeout() {
        return qrImageTimeout;
    }

    public void setQrImageTimeout(long qrImageTimeout) {
        this.qrImageTimeout = qrImageTimeout;
    }
}
